// Stand-in for SwipeBackLayout (gongwen, not served): wraps the activity's content and finishes the activity when it is dragged off to the right.
package com.gw.swipeback

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Here attrs reach only FrameLayout, so directionMode, maskAlpha, swipeBackFactor and
 * isSwipeFromEdge set in a layout are ignored, whereas the library reads them as attributes.
 */
open class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val FROM_LEFT = 1
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())
    private val maskPaint = Paint()
    private var activity: Activity? = null
    private var content: View? = null
    /**
     * Only dragging to the right is handled, and only the FROM_LEFT bit of directionMode matters;
     * the library also offers swiping from the right, top and bottom.
     */
    private var directionMode = FROM_LEFT
    private var swipeFromEdge = false
    private var maskAlpha = 125
    private var swipeBackFactor = 0.5f
    private var finishing = false

    protected var contentLeft = 0
        private set

    init {
        setWillNotDraw(false)
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    fun setDirectionMode(directionMode: Int) {
        this.directionMode = directionMode
    }

    fun setSwipeFromEdge(isSwipeFromEdge: Boolean) {
        swipeFromEdge = isSwipeFromEdge
    }

    fun setMaskAlpha(maskAlpha: Int) {
        this.maskAlpha = maskAlpha.coerceIn(0, 255)
    }

    fun setSwipeBackFactor(swipeBackFactor: Float) {
        this.swipeBackFactor = swipeBackFactor.coerceIn(0f, 1f)
    }

    fun attachToActivity(activity: Activity) {
        this.activity = activity
        val decor = activity.window.decorView as ViewGroup
        val root = decor.getChildAt(0) ?: return
        decor.removeView(root)
        addView(root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        decor.addView(this, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        content = root
    }

    private val canSwipe get() = directionMode and FROM_LEFT != 0 && content != null && !finishing

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        canSwipe && dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canSwipe) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (contentLeft != 0) content?.offsetLeftAndRight(contentLeft)
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (contentLeft > 0 && width > 0) {
            val alpha = (maskAlpha * (1f - contentLeft.toFloat() / width)).toInt()
            maskPaint.color = alpha shl 24
            canvas.drawRect(0f, 0f, contentLeft.toFloat(), height.toFloat(), maskPaint)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child === content && !swipeFromEdge

        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            if (swipeFromEdge && edgeFlags and ViewDragHelper.EDGE_LEFT != 0) content?.let { dragHelper.captureChildView(it, pointerId) }
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(0, width)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = 0

        override fun getViewHorizontalDragRange(child: View) = width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            contentLeft = left
            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val fling = xvel > dragHelper.minVelocity * 8
            val back = fling || releasedChild.left > width * swipeBackFactor
            dragHelper.settleCapturedViewAt(if (back) width else 0, 0)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE && width > 0 && contentLeft >= width && !finishing) {
                finishing = true
                activity?.run {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }
}
