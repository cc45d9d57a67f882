/*
 * Writes the given text into the dialog's hint TextView each time the layer is shown. Dismissal
 * does nothing.
 */
package com.valtabex.android.haotiku.ui.test

import android.widget.TextView
import com.valtabex.android.haotiku.R
import per.goweii.anylayer.Layer

/**
 * 显示时设置VIP提示文字
 */
class VipHintVisibleListener(private val hintStr: String) : Layer.OnVisibleChangeListener {

    /**
     * Runs on every show, so the text is set again each time the layer appears.
     */
    override fun onShow(layer: Layer) {
        layer.getView<TextView>(R.id.hint).text = hintStr
    }

    override fun onDismiss(layer: Layer) {
    }
}
