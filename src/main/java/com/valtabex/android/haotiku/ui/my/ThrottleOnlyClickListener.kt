/*
 * Only stores the click time, so listeners that share this LongRef drop taps made in the next 500
 * ms.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 仅记录点击时间，不做其他处理
 */
class ThrottleOnlyClickListener(private val lastClick: Ref.LongRef) :
    View.OnClickListener {
    override fun onClick(view: View) {
        lastClick.element = System.currentTimeMillis()
    }
}
