/*
 * Handles taps on the settings entry with a debounce. A tap within 500 ms of the last recorded
 * click is dropped; otherwise the given layer is dismissed and the activity's settings dialog is
 * shown.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import kotlin.jvm.internal.Ref
import per.goweii.anylayer.Layer

/**
 * 设置
 */
class SettingsItemClickListener(
        private val lastClick: Ref.LongRef,
        private val outer: TopMenuVisibleListener,
        private val layer: Layer
) : View.OnClickListener {

override fun onClick(v: View?) {
    val curClick = System.currentTimeMillis()
    val between = curClick - lastClick.element
    lastClick.element = System.currentTimeMillis()
    if (between < 500) {
        return
    }
    layer.dismiss()
    outer.outer.activity.showSettingsDialog()
}
}
