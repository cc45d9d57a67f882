// Stand-in for BubbleSeekBar (com.xw.repo): a SeekBar that shows its value in a bubble while dragged.
package com.xw.repo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * This extends SeekBar, whereas the library's widget is its own View, so its bsb_ layout
 * attributes such as bsb_min and bsb_max are not read here and the range comes from SeekBar's own
 * attributes.
 */
class BubbleSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    var onProgressChangedListener: OnProgressChangedListener? = null

    private val bubbleText = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        gravity = Gravity.CENTER
        val pad = (6 * resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
        background = GradientDrawable().apply {
            cornerRadius = pad * 2f
            setColor(Color.rgb(0x3F, 0x8C, 0xFF))
        }
    }
    private val bubble = PopupWindow(bubbleText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    init {
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                onProgressChangedListener?.onProgressChanged(this@BubbleSeekBar, progress, progress.toFloat(), fromUser)
                if (fromUser) moveBubble() else onProgressChangedListener?.getProgressOnFinally(this@BubbleSeekBar, progress, progress.toFloat(), false)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (windowToken != null) {
                    bubbleText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    bubble.showAsDropDown(this@BubbleSeekBar, bubbleX(), bubbleY())
                    moveBubble()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                bubble.dismiss()
                onProgressChangedListener?.getProgressOnActionUp(this@BubbleSeekBar, progress, progress.toFloat())
                onProgressChangedListener?.getProgressOnFinally(this@BubbleSeekBar, progress, progress.toFloat(), true)
            }
        })
    }

    fun setProgress(progress: Float) {
        // The library keeps a float progress, but here the value is rounded (2.5 becomes 3), and
        // every callback's progressFloat is just progress.
        setProgress(progress.roundToInt())
    }

    private fun bubbleX(): Int = paddingLeft - thumbOffset + (thumb?.bounds?.centerX() ?: 0) - bubbleText.measuredWidth / 2

    private fun bubbleY(): Int = -height - bubbleText.measuredHeight

    private fun moveBubble() {
        bubbleText.text = progress.toString()
        if (!bubble.isShowing) return
        bubbleText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        bubble.update(this, bubbleX(), bubbleY(), -1, -1)
    }

    override fun onDetachedFromWindow() {
        bubble.dismiss()
        super.onDetachedFromWindow()
    }
}
