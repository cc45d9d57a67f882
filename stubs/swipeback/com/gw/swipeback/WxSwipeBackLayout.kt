// Stand-in for SwipeBackLayout (gongwen, not served): the WeChat-style variant, which also draws a shadow along the dragged page's edge.
package com.gw.swipeback

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

open class WxSwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwipeBackLayout(context, attrs, defStyleAttr) {

    private val shadow = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(0x40000000, 0x00000000))
    private val shadowWidth = (12 * resources.displayMetrics.density).toInt()

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (contentLeft > 0) {
            shadow.setBounds(contentLeft - shadowWidth, 0, contentLeft, height)
            shadow.draw(canvas)
        }
    }
}
