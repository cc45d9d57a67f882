// Stand-in for MNProgressHUD (not served): one small modal progress dialog with a spinner and a message.
package com.maning.mndialoglibrary

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

object MProgressDialog {
    private var dialog: Dialog? = null
    private var message: TextView? = null

    @JvmStatic
    @JvmOverloads
    fun showProgress(context: Context?, msg: String = "加载中") {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { showProgress(context, msg) }
            return
        }
        val activity = findActivity(context) ?: return
        if (activity.isFinishing) return
        val current = dialog
        if (current != null && current.isShowing && current.ownerActivity === activity) {
            message?.text = msg
            return
        }
        dismissProgress()
        val dp = { value: Int -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics).toInt() }
        val text = TextView(activity).apply {
            text = msg
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            gravity = Gravity.CENTER
        }
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = dp(100)
            minimumHeight = dp(100)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = dp(8).toFloat()
            }
            addView(ProgressBar(activity), LinearLayout.LayoutParams(dp(36), dp(36)))
            addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(10) })
        }
        dialog = Dialog(activity).apply {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            setContentView(box)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOwnerActivity(activity)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0f)
            show()
        }
        message = text
    }

    @JvmStatic
    fun dismissProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { dismissProgress() }
            return
        }
        val current = dialog ?: return
        dialog = null
        message = null
        val owner = current.ownerActivity
        if (current.isShowing && owner != null && !owner.isDestroyed) {
            try {
                current.dismiss()
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
