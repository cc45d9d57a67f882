/*
 * Lets content draw under the status bar and gives top views room for it. immersiveStatusBar makes
 * the layout extend under a tinted bar, and setHeightAndPadding then pushes a view's contents down
 * below the bar.
 */
package com.valtabex.android.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏
 */
object SystemBarHelper {
    fun immersiveStatusBar(activity: Activity, alpha: Float) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // alpha runs from 0 to 1 over black; for example, 0.3 gives an alpha of 76.
        window.statusBarColor = Color.argb((alpha * 255).toInt(), 0, 0, 0)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** 给 view 加上状态栏的高度和顶部内边距 */
    fun setHeightAndPadding(context: Context?, view: View) {
        val height = getStatusBarHeight(context ?: return)
        val lp = view.layoutParams
        // Only a fixed height grows; wrap and match sizes are negative constants and stay as they
        // are. Padding is added on every call, so calling twice adds it twice.
        if (lp != null && lp.height > 0) lp.height += height
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    fun setStatusBarDarkMode(activity: Activity) {
        val decor = activity.window.decorView
        // The light status bar flag makes the bar draw dark icons.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * True when the manufacturer string matches, ignoring case, and the SDK is 19 or higher.
     */
    fun isMIUI6Later(): Boolean = Build.MANUFACTURER.equals("Xiaomi", true) && Build.VERSION.SDK_INT >= 19

    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform has no dimension with that name.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
