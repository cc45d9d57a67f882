/*
 * Keeps one popupWindow shared across calls, so opening a panel first closes any panel still
 * showing. The field is public so the click listener can close it. The listener is attached to the
 * panel's views again each time the panel is shown.
 */
package com.valtabex.android.common.richtext.editor

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 编辑器工具栏的下拉面板：把 contentView 放进 PopupWindow 贴着 anchor 显示，
 * 面板里每个带 id 的 view 点击都交给 listener（由 listener 决定何时 popupWindow.dismiss()）。
 * type 1 显示在 anchor 上方，其他值显示在 anchor 下方。
 */
object PopupWindowUtil {
    lateinit var popupWindow: PopupWindow

    fun showPopupWindow(activity: Activity, contentView: View, anchor: View, type: Int, listener: View.OnClickListener) {
        // The isInitialized check keeps the first call from reading the lateinit field before it
        // is set.
        if (::popupWindow.isInitialized && popupWindow.isShowing) popupWindow.dismiss()
        // the same panel view is reused on every click, so it is detached from the previous window first
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        setListener(contentView, listener)
        // The last argument makes the window focusable, so it takes input focus while it is open.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        if (type == 1) {
            // The panel has not been laid out yet, so it is measured without limits to find its
            // height before it is placed.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // A drop-down starts at the anchor's bottom edge. Moving it up by both heights puts
            // the panel's bottom on the anchor's top; for example, an anchor of 48px and a panel
            // of 120px give an offset of -168.
            popupWindow.showAsDropDown(anchor, 0, -(anchor.height + contentView.measuredHeight))
        } else {
            popupWindow.showAsDropDown(anchor)
        }
    }

    private fun setListener(view: View, listener: View.OnClickListener) {
        // Views without an id get no listener, but their children are still searched.
        if (view.id != View.NO_ID) view.setOnClickListener(listener)
        if (view is ViewGroup) for (i in 0 until view.childCount) setListener(view.getChildAt(i), listener)
    }
}
