// Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary): first child is the content, second the right menu revealed by swiping left.
package com.guanaj.easyswipemenulibrary

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * The attrs reach only ViewGroup here, so child 0 is always the content and child 1 a right menu.
 * The library reads its own attributes to pick the content and menu views by id and to enable each
 * swipe side, and it also supports a left menu revealed by swiping right.
 */
class EasySwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var downX = 0f
    private var downY = 0f
    private var startScroll = 0
    private var dragging = false
    private var velocity: VelocityTracker? = null
    private val settle = object : Runnable {
        override fun run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.currX, 0)
                postOnAnimation(this)
            }
        }
    }

    companion object {
        private var openLayout: WeakReference<EasySwipeMenuLayout>? = null
    }

    private fun menuWidth(): Int = if (childCount > 1) getChildAt(1).measuredWidth else 0

    fun resetStatus() {
        smoothTo(0)
    }

    private fun smoothTo(x: Int) {
        scroller.forceFinished(true)
        scroller.startScroll(scrollX, 0, x - scrollX, 0, 250)
        if (x > 0) {
            openLayout?.get()?.takeIf { it !== this }?.resetStatus()
            openLayout = WeakReference(this)
        } else if (openLayout?.get() === this) {
            openLayout = null
        }
        removeCallbacks(settle)
        postOnAnimation(settle)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = if (childCount > 0) getChildAt(0) else null
        var w = 0
        var h = 0
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
            w = content.measuredWidth
            h = content.measuredHeight
        }
        w += paddingLeft + paddingRight
        h += paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
        val innerH = measuredHeight - paddingTop - paddingBottom
        if (content != null && content.measuredHeight != innerH) {
            val lp = content.layoutParams
            content.measure(MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
                if (lp.height == LayoutParams.MATCH_PARENT) MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.AT_MOST))
        }
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams
            val ws = if (lp.width > 0) MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST)
            child.measure(ws, MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(x, paddingTop, x + child.measuredWidth, paddingTop + child.measuredHeight)
            x += child.measuredWidth
        }
        if (scrollX > menuWidth()) scrollTo(menuWidth(), 0)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)
    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startScroll = scrollX
                dragging = false
                scroller.forceFinished(true)
                if (scrollX > 0 && ev.x < width - scrollX) return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val tracker = velocity ?: VelocityTracker.obtain().also { velocity = it }
        tracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startScroll = scrollX
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) scrollTo((startScroll - dx).toInt().coerceIn(0, menuWidth()), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val vx = tracker.xVelocity
                when {
                    !dragging -> smoothTo(0)
                    vx < -minFling * 4 -> smoothTo(menuWidth())
                    vx > minFling * 4 -> smoothTo(0)
                    else -> smoothTo(if (scrollX > menuWidth() / 2) menuWidth() else 0)
                }
                dragging = false
                tracker.recycle()
                velocity = null
            }
        }
        return true
    }
}
