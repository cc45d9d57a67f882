// Stand-in for CalendarView (com.haibin.calendarview): a month grid that marks scheme dates and pages months by swiping.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import java.util.Calendar as JCalendar

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private val today = JCalendar.getInstance()
    private val curYear = today.get(JCalendar.YEAR)
    private val curMonth = today.get(JCalendar.MONTH) + 1
    private val curDay = today.get(JCalendar.DAY_OF_MONTH)
    private var year = curYear
    private var month = curMonth
    private var schemes: Map<String, Calendar> = emptyMap()
    private var monthChangeListener: OnMonthChangeListener? = null
    private val density = resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var downX = 0f
    private var downY = 0f

    fun getCurYear(): Int = curYear

    fun getCurMonth(): Int = curMonth

    fun setOnMonthChangeListener(listener: OnMonthChangeListener?) {
        monthChangeListener = listener
    }

    fun setSchemeDate(mSchemeDates: Map<String, Calendar>?) {
        schemes = HashMap(mSchemeDates ?: emptyMap())
        invalidate()
    }

    private fun headerHeight() = 32f * density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = (headerHeight() + 6 * 46f * density).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val cellW = (width - paddingLeft - paddingRight) / 7f
        val cellH = (height - paddingTop - paddingBottom - headerHeight()) / 6f
        textPaint.textSize = 13f * resources.displayMetrics.scaledDensity
        textPaint.color = Color.rgb(0x66, 0x66, 0x66)
        // Weeks always start on Sunday here, while the library can start them on Monday or
        // Saturday through its week_start_with attribute.
        val week = arrayOf("日", "一", "二", "三", "四", "五", "六")
        week.forEachIndexed { i, s -> canvas.drawText(s, left + cellW * (i + 0.5f), top + headerHeight() / 2f + textPaint.textSize / 3f, textPaint) }

        val first = JCalendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        val offset = first.get(JCalendar.DAY_OF_WEEK) - JCalendar.SUNDAY
        val days = first.getActualMaximum(JCalendar.DAY_OF_MONTH)
        val radius = minOf(cellW, cellH) * 0.4f
        for (d in 1..days) {
            val index = offset + d - 1
            val cx = left + cellW * (index % 7 + 0.5f)
            val cy = top + headerHeight() + cellH * (index / 7 + 0.5f)
            val key = Calendar().also { it.year = year; it.month = month; it.day = d }.toString()
            val mark = schemes[key]
            val isToday = year == curYear && month == curMonth && d == curDay
            textPaint.textSize = 15f * resources.displayMetrics.scaledDensity
            if (mark != null) {
                markPaint.style = Paint.Style.FILL
                markPaint.color = if (mark.schemeColor != 0) mark.schemeColor else Color.rgb(0x3F, 0x8C, 0xFF)
                canvas.drawCircle(cx, cy, radius, markPaint)
                textPaint.color = Color.WHITE
            } else {
                textPaint.color = if (isToday) Color.rgb(0xF5, 0x4B, 0x4B) else Color.rgb(0x33, 0x33, 0x33)
                if (isToday) {
                    markPaint.style = Paint.Style.STROKE
                    markPaint.strokeWidth = density
                    markPaint.color = textPaint.color
                    canvas.drawCircle(cx, cy, radius, markPaint)
                }
            }
            canvas.drawText(d.toString(), cx, cy + textPaint.textSize / 3f, textPaint)
            val label = mark?.scheme
            if (!label.isNullOrEmpty()) {
                textPaint.textSize = 9f * resources.displayMetrics.scaledDensity
                textPaint.color = markPaint.color
                canvas.drawText(label, cx, cy + radius + textPaint.textSize, textPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                if (abs(dx) > width / 6f && abs(dx) > abs(event.y - downY)) {
                    if (dx < 0) scrollToNext() else scrollToPre()
                } else {
                    // A tap only fires click listeners here, while the library selects the tapped
                    // day and reports it to its select listener.
                    performClick()
                }
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * The library makes scrollToNext and scrollToPre public, but here they are private, so months
     * change only by swipe.
     */
    private fun scrollToNext() = moveMonth(1)

    private fun scrollToPre() = moveMonth(-1)

    private fun moveMonth(delta: Int) {
        // No year bound applies here, unlike the library's min and max year. For example, year
        // 2024, month 12 and delta 1 give a total of 24300, which becomes 2025 and month 1.
        val total = year * 12 + (month - 1) + delta
        year = total / 12
        month = total % 12 + 1
        invalidate()
        monthChangeListener?.onMonthChange(year, month)
    }
}
