/*
 * Adds a hidden speed label to the top-end corner of the standard player; tapping it steps through
 * the speeds.
 */
package com.valtabex.android.common.video.videoplayer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 带倍速按钮的播放器，倍速在 1.0、1.5、2.0 之间切换
 */
class SampleCoverVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    StandardGSYVideoPlayer(context, attrs, defStyleAttr) {

    private val speeds = floatArrayOf(1f, 1.5f, 2f)
    /**
     * Index into speeds; at 0 the plain label is shown.
     */
    private var speedIndex = 0

    val changeSpeed: TextView = TextView(context).apply {
        text = "倍速"
        setTextColor(Color.WHITE)
        setPadding(24, 12, 24, 12)
        visibility = View.GONE
        setOnClickListener {
            // Example: taps go from 0 to 1 showing "1.5X", then to 2 showing "2.0X", then wrap
            // back to 0.
            speedIndex = (speedIndex + 1) % speeds.size
            text = if (speedIndex == 0) "倍速" else "${speeds[speedIndex]}X"
        }
    }

    /**
     * Runs after changeSpeed exists, because Kotlin runs property initializers and init blocks in
     * the order they are written. The label starts hidden, so the caller has to show it.
     */
    init {
        addView(changeSpeed, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
    }
}
