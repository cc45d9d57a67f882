/*
 * Lays out main content above a bottom panel and moves the panel by slideOffset, the one value
 * from which layout, dimming and hit tests are derived. panelTop turns that offset into the
 * panel's top edge for onLayout, drawChild and the touch checks. startGesture records the down
 * point. The layout takes the gesture once a header drag passes the touch slop, or at once for a
 * down on the dimmed area. On release it snaps to a resting state through panelState, which
 * notifies listeners.
 */
package com.valtabex.android.haotiku.ui.test.question.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A panel that slides up from the bottom over the main content (the answer card).
 *
 * The first child is the main content, the second child is the panel. While collapsed, only the
 * panel's first child (its header bar) shows at the bottom, and the main content ends above it.
 * Tapping the header where no child takes the click toggles the panel, and dragging the header moves
 * it and lets it settle in the nearer state. While the panel is open the main content is dimmed,
 * and a tap on the dimmed part goes to the fade click listener.
 */
class SlidingUpPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Only the touch code sets DRAGGING. The panelState setter treats ANCHORED like EXPANDED, at
     * offset 1.
     */
    enum class PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)
        fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
    }

    class LayoutParams : ViewGroup.LayoutParams {
        constructor(width: Int, height: Int) : super(width, height)
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    private val listeners = mutableListOf<PanelSlideListener>()
    private var fadeOnClickListener: OnClickListener? = null
    private var touchEnabled = true
    private val fadePaint = Paint().apply { color = Color.BLACK }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** 0 when collapsed, 1 when expanded. */
    private var slideOffset = 0f
    private var state = PanelState.COLLAPSED

    private var downY = 0f
    private var downOffset = 0f
    private var dragging = false
    private var downOnHeader = false
    private var downOnFade = false

    private val panel: View? get() = if (childCount > 1) getChildAt(1) else null

    /** The height of the panel's header bar, which stays visible while collapsed. */
    private val collapsedHeight: Int
        get() {
            val p = panel ?: return 0
            // With no children, or a panel that is not a ViewGroup, the whole panel counts as the
            // header. slideRange is then 0, and dragging does nothing.
            val header = (p as? ViewGroup)?.takeIf { it.childCount > 0 }?.getChildAt(0)
            return header?.measuredHeight ?: p.measuredHeight
        }

    /**
     * Example: a 600 px panel with a 120 px header gives a 480 px range, the travel between
     * collapsed and expanded.
     */
    private val slideRange: Int get() = ((panel?.measuredHeight ?: 0) - collapsedHeight).coerceAtLeast(0)

    var panelState: PanelState
        get() = state
        set(value) {
            if (value == PanelState.DRAGGING) return
            slideOffset = when (value) {
                PanelState.EXPANDED, PanelState.ANCHORED -> 1f
                else -> 0f
            }
            // Listeners are told right away, and the panel moves only on the layout pass requested
            // next.
            changeState(value)
            requestLayout()
            invalidate()
        }

    init {
        setWillNotDraw(false)
    }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    fun removePanelSlideListener(listener: PanelSlideListener) {
        listeners.remove(listener)
    }

    fun setFadeOnClickListener(listener: OnClickListener) {
        fadeOnClickListener = listener
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun isTouchEnabled() = touchEnabled

    private fun changeState(newState: PanelState) {
        val old = state
        if (old == newState) return
        state = newState
        val p = panel ?: return
        // The list is copied so a listener may add or remove listeners during the callback. With
        // no panel, the state still changes but no one is told.
        listeners.toList().forEach { it.onPanelStateChanged(p, old, newState) }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val p = panel
        if (p != null) {
            val lp = p.layoutParams
            val hSpec = when {
                // Example: a fixed 800 px panel in a 700 px layout is capped at 700. WRAP_CONTENT
                // may measure up to the full height.
                lp.height > 0 -> MeasureSpec.makeMeasureSpec(minOf(lp.height, height), MeasureSpec.EXACTLY)
                lp.height == ViewGroup.LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                else -> MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            }
            p.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec)
        }
        val main = if (childCount > 0) getChildAt(0) else null
        // Measured after the panel because collapsedHeight reads the header's measured height. For
        // example, 1000 px with a 120 px header leaves 880 px, so the content ends right above the
        // collapsed bar.
        main?.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((height - collapsedHeight).coerceAtLeast(0), MeasureSpec.EXACTLY)
        )
    }

    private fun panelTop(): Int {
        // Example: height 1000, header 120, range 480 and offset 0.5 give visible 360 and top 640.
        // HIDDEN puts the top at the bottom edge.
        val visible = if (state == PanelState.HIDDEN) 0 else collapsedHeight + (slideRange * slideOffset).toInt()
        return measuredHeight - visible
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val main = if (childCount > 0) getChildAt(0) else null
        main?.layout(0, 0, main.measuredWidth, main.measuredHeight)
        val p = panel ?: return
        val top = panelTop()
        p.layout(0, top, p.measuredWidth, top + p.measuredHeight)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val result = super.drawChild(canvas, child, drawingTime)
        // Dims every non-panel child down to the panel's top. Alpha peaks at 0x99 at offset 1, and
        // offset 0.5 gives 76.
        if (child != panel && slideOffset > 0f) {
            fadePaint.alpha = (0x99 * slideOffset).toInt()
            canvas.drawRect(0f, 0f, width.toFloat(), panelTop().toFloat(), fadePaint)
        }
        return result
    }

    private fun isOnHeader(y: Float): Boolean {
        val top = panelTop()
        // The header zone follows the panel's current top, so it is also found when the panel is
        // expanded.
        return y >= top && y <= top + collapsedHeight
    }

    private fun startGesture(y: Float) {
        downY = y
        downOffset = slideOffset
        dragging = false
        downOnHeader = isOnHeader(y)
        // Touches on the dimmed content belong to the layout while the panel is open.
        downOnFade = slideOffset > 0f && y < panelTop()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startGesture(ev.y)
                // Taking the down on the dim at once keeps children under it from getting the tap.
                // Header downs go to children first, so header buttons still work.
                return downOnFade
            }
            MotionEvent.ACTION_MOVE -> {
                // A move past touchSlop from a header down takes the gesture from the child.
                // Setting dragging lets onTouchEvent skip the slop check.
                if (downOnHeader && abs(ev.y - downY) > touchSlop) {
                    dragging = true
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startGesture(ev.y)
                // Claiming a header down that no child consumed keeps the gesture coming here,
                // which the tap toggle on ACTION_UP needs.
                return downOnHeader || downOnFade
            }
            MotionEvent.ACTION_MOVE -> {
                if (downOnHeader && (dragging || abs(ev.y - downY) > touchSlop)) {
                    dragging = true
                    val range = slideRange
                    if (range > 0) {
                        // The offset is counted from its value at the down event. For example,
                        // dragging up 240 px over a 480 px range from collapsed gives 0.5, clamped
                        // to 0..1.
                        slideOffset = (downOffset + (downY - ev.y) / range).coerceIn(0f, 1f)
                        changeState(PanelState.DRAGGING)
                        requestLayout()
                        invalidate()
                        panel?.let { p -> listeners.toList().forEach { it.onPanelSlide(p, slideOffset) } }
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                when {
                    // A drag snaps to the nearer state, with exactly 0.5 counting as expanded. A
                    // header tap toggles, and a tap on the dim goes to the fade listener.
                    dragging -> panelState = if (slideOffset >= 0.5f) PanelState.EXPANDED else PanelState.COLLAPSED
                    downOnHeader -> panelState = if (state == PanelState.EXPANDED || state == PanelState.ANCHORED) PanelState.COLLAPSED else PanelState.EXPANDED
                    downOnFade -> fadeOnClickListener?.onClick(this)
                }
                dragging = false
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag settles the same way, and a cancelled tap does nothing.
                if (dragging) panelState = if (slideOffset >= 0.5f) PanelState.EXPANDED else PanelState.COLLAPSED
                dragging = false
                return true
            }
        }
        return super.onTouchEvent(ev)
    }
}
