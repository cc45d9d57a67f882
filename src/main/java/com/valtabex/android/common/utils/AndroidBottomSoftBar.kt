/*
 * Resizes a view so it ends at the bottom of the window's visible frame, checked after every
 * layout pass.
 */
package com.valtabex.android.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * 底部虚拟按键遮挡内容时，把内容区的高度调整为可见区域
 */
object AndroidBottomSoftBar {
    fun assistActivity(view: View, activity: Activity?) {
        if (activity == null) return
        var usableHeightPrevious = 0
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val usableHeight = r.bottom
            // requestLayout triggers another global layout, so only a new positive bottom is
            // applied. For example, a bottom of 1800 is set once, and the next pass with 1800 does
            // nothing.
            if (usableHeight != usableHeightPrevious && usableHeight > 0) {
                view.layoutParams?.let {
                    it.height = usableHeight
                    view.requestLayout()
                }
                usableHeightPrevious = usableHeight
            }
        }
    }
}
