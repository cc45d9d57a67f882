// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): a View drawing slices, hole, labels and legend from PieData.
package com.github.mikephil.charting.charts

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var data: PieData? = null
        set(value) {
            field = value
            highlighted = -1
            invalidate()
        }
    var centerText: CharSequence? = ""
    val description = Description()
    private val legend = Legend()

    private var usePercentValues = false
    private val extraOffsets = FloatArray(4)
    private var frictionCoef = 0.9f
    private var drawHole = true
    private var holeColor = Color.WHITE
    private var transparentCircleColor = Color.WHITE
    private var transparentCircleAlpha = 100
    private var holeRadius = 50f
    private var transparentCircleRadius = 55f
    private var drawCenterText = true
    private var rotationAngle = 270f
    private var rotationEnabled = true
    private var highlightPerTap = true
    private var entryLabelColor = Color.WHITE
    private var phaseY = 1f
    private var highlighted = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val center = FloatArray(2)
    private var radius = 0f
    private val sliceStart = ArrayList<Float>()
    private val sliceSweep = ArrayList<Float>()

    private var downX = 0f
    private var downY = 0f
    private var lastAngle = 0f
    private var lastTime = 0L
    private var velocity = 0f
    private var rotating = false
    private var flingId = 0

    fun setUsePercentValues(enabled: Boolean) {
        usePercentValues = enabled
    }

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom
    }

    fun setDragDecelerationFrictionCoef(coef: Float) {
        frictionCoef = coef.coerceIn(0f, 0.999f)
    }

    fun setDrawHoleEnabled(enabled: Boolean) {
        drawHole = enabled
    }

    fun setHoleColor(color: Int) {
        holeColor = color
    }

    fun setTransparentCircleColor(color: Int) {
        transparentCircleColor = color
    }

    fun setTransparentCircleAlpha(alpha: Int) {
        transparentCircleAlpha = alpha
    }

    fun setHoleRadius(percent: Float) {
        holeRadius = percent
    }

    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadius = percent
    }

    fun setDrawCenterText(enabled: Boolean) {
        drawCenterText = enabled
    }

    fun setRotationAngle(angle: Float) {
        rotationAngle = angle
    }

    fun setRotationEnabled(enabled: Boolean) {
        rotationEnabled = enabled
    }

    fun setHighlightPerTapEnabled(enabled: Boolean) {
        highlightPerTap = enabled
    }

    fun setEntryLabelColor(color: Int) {
        entryLabelColor = color
    }

    fun getLegend(): Legend = legend

    /**
     * Only the first highlight's x is kept as the one raised slice, unlike MPAndroidChart, which
     * raises every entry in the array.
     */
    fun highlightValues(highs: Array<Highlight>?) {
        highlighted = highs?.firstOrNull()?.x?.toInt() ?: -1
        invalidate()
    }

    fun animateY(durationMillis: Int, easing: TimeInterpolator) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            interpolator = easing
            addUpdateListener {
                phaseY = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    private fun dp(v: Float) = v * resources.displayMetrics.density
    private fun sp(v: Float) = v * resources.displayMetrics.scaledDensity

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = data
        val set = d?.dataSet
        if (set == null || set.entries.isEmpty()) {
            textPaint.color = Color.rgb(247, 189, 51)
            textPaint.textSize = sp(12f)
            canvas.drawText("No chart data available.", width / 2f, height / 2f, textPaint)
            return
        }
        val area = RectF(paddingLeft + dp(extraOffsets[0]), paddingTop + dp(extraOffsets[1]),
            width - paddingRight - dp(extraOffsets[2]), height - paddingBottom - dp(extraOffsets[3]))
        if (legend.isEnabled) drawLegend(canvas, set, area)
        if (description.isEnabled && description.text.isNotEmpty()) {
            textPaint.color = Color.BLACK
            textPaint.textSize = sp(8f)
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, area.right, area.bottom - dp(4f), textPaint)
            textPaint.textAlign = Paint.Align.CENTER
        }

        val total = set.entries.sumOf { abs(it.value).toDouble() }.toFloat()
        val values = set.entries.map { e -> if (usePercentValues && total > 0f) abs(e.value) / total * 100f else e.value }
        val texts = values.map { d.valueFormatter?.getFormattedValue(it) ?: it.toString() }
        textPaint.textSize = sp(d.valueTextSize)
        val outside = set.yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE
        val shift = dp(set.selectionShift)
        var r = min(area.width(), area.height()) / 2f - shift - dp(set.sliceSpace)
        if (outside) {
            val textW = texts.maxOf { textPaint.measureText(it) } + dp(4f)
            val reach = 1f + set.valueLinePart1Length
            r = min((area.width() / 2f - textW) / (reach + set.valueLinePart2Length), (area.height() / 2f - textPaint.textSize) / reach)
        }
        radius = max(r, 1f)
        center[0] = area.centerX(); center[1] = area.centerY()
        val cx = center[0]
        val cy = center[1]

        sliceStart.clear(); sliceSweep.clear()
        var angle = rotationAngle
        val oval = RectF()
        val nonZero = set.entries.count { it.value != 0f }
        set.entries.forEachIndexed { i, e ->
            val sweep = if (total > 0f) abs(e.value) / total * 360f * phaseY else 0f
            sliceStart.add(angle); sliceSweep.add(sweep)
            if (sweep > 0f) {
                val rr = if (i == highlighted) radius + shift else radius
                val mid = Math.toRadians((angle + sweep / 2f).toDouble())
                val half = sin(Math.toRadians(sweep / 2.0)).toFloat()
                val off = if (nonZero > 1 && set.sliceSpace > 0f && half > 0.05f) min(dp(set.sliceSpace) / 2f / half, radius / 4f) else 0f
                val ox = cx + off * cos(mid).toFloat()
                val oy = cy + off * sin(mid).toFloat()
                oval.set(ox - rr, oy - rr, ox + rr, oy + rr)
                paint.style = Paint.Style.FILL
                paint.color = set.colorAt(i)
                if (sweep >= 360f) canvas.drawCircle(ox, oy, rr, paint) else canvas.drawArc(oval, angle, sweep, true, paint)
            }
            angle += sweep
        }

        if (drawHole) {
            paint.color = transparentCircleColor
            paint.alpha = transparentCircleAlpha
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint)
            paint.color = holeColor
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint)
            val text = centerText
            if (drawCenterText && !text.isNullOrEmpty()) {
                textPaint.color = Color.BLACK
                textPaint.textSize = sp(12f)
                canvas.drawText(text.toString(), cx, cy + textPaint.textSize / 3f, textPaint)
            }
        }

        val labelPaint = Paint(textPaint).apply { color = entryLabelColor; textSize = sp(13f) }
        val labelR = if (drawHole) radius * (1f + holeRadius / 100f) / 2f else radius * 0.6f
        textPaint.color = d.valueTextColor
        textPaint.textSize = sp(d.valueTextSize)
        linePaint.strokeWidth = dp(1f)
        set.entries.forEachIndexed { i, e ->
            val sweep = sliceSweep[i]
            if (sweep <= 0f) return@forEachIndexed
            val mid = Math.toRadians((sliceStart[i] + sweep / 2f).toDouble())
            val c = cos(mid).toFloat()
            val s = sin(mid).toFloat()
            val label = e.label
            if (!label.isNullOrEmpty()) canvas.drawText(label, cx + labelR * c, cy + labelR * s + (if (outside) labelPaint.textSize / 3f else 0f), labelPaint)
            if (outside) {
                val r0 = radius * set.valueLinePart1OffsetPercentage / 100f
                val r1 = radius * (1f + set.valueLinePart1Length)
                val x1 = cx + r1 * c
                val y1 = cy + r1 * s
                val x2 = x1 + (if (c >= 0) 1 else -1) * radius * set.valueLinePart2Length
                linePaint.color = set.colorAt(i)
                canvas.drawLine(cx + r0 * c, cy + r0 * s, x1, y1, linePaint)
                canvas.drawLine(x1, y1, x2, y1, linePaint)
                textPaint.textAlign = if (c >= 0) Paint.Align.LEFT else Paint.Align.RIGHT
                canvas.drawText(texts[i], x2 + (if (c >= 0) dp(2f) else -dp(2f)), y1 + textPaint.textSize / 3f, textPaint)
                textPaint.textAlign = Paint.Align.CENTER
            } else {
                canvas.drawText(texts[i], cx + labelR * c, cy + labelR * s + textPaint.textSize * (if (label.isNullOrEmpty()) 0.33f else 1.3f), textPaint)
            }
        }
    }

    private fun drawLegend(canvas: Canvas, set: PieDataSet, area: RectF) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = sp(11f); color = Color.BLACK }
        val box = dp(8f)
        val gap = dp(6f)
        val items = set.entries.mapIndexed { i, e -> (e.label ?: "") to set.colorAt(i) }
        val widths = items.map { box + gap / 2 + p.measureText(it.first) }
        val lineH = p.textSize + dp(4f)
        val vertical = legend.orientation == Legend.LegendOrientation.VERTICAL
        val w = if (vertical) widths.maxOrNull() ?: 0f else widths.sum() + gap * (items.size - 1)
        val h = if (vertical) lineH * items.size else lineH
        val left = when (legend.horizontalAlignment) {
            Legend.LegendHorizontalAlignment.LEFT -> area.left
            Legend.LegendHorizontalAlignment.CENTER -> area.centerX() - w / 2
            Legend.LegendHorizontalAlignment.RIGHT -> area.right - w
        }
        val top = when (legend.verticalAlignment) {
            Legend.LegendVerticalAlignment.TOP -> area.top
            Legend.LegendVerticalAlignment.CENTER -> area.centerY() - h / 2
            Legend.LegendVerticalAlignment.BOTTOM -> area.bottom - h
        }
        var x = left
        var y = top
        items.forEachIndexed { i, (label, color) ->
            p.color = color
            canvas.drawRect(x, y + (lineH - box) / 2, x + box, y + (lineH + box) / 2, p)
            p.color = Color.BLACK
            canvas.drawText(label, x + box + gap / 2, y + lineH / 2 + p.textSize / 3, p)
            if (vertical) y += lineH else x += widths[i] + gap
        }
        if (!legend.drawInside) {
            if (vertical && legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) area.right -= w + gap
            else if (vertical && legend.horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT) area.left += w + gap
            else if (legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP) area.top += h + gap
            else if (legend.verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) area.bottom -= h + gap
        }
    }

    private fun angleOf(x: Float, y: Float): Float {
        val a = Math.toDegrees(atan2((y - center[1]).toDouble(), (x - center[0]).toDouble())).toFloat()
        return (a + 360f) % 360f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y
                lastAngle = angleOf(event.x, event.y)
                lastTime = event.eventTime
                velocity = 0f
                rotating = false
                flingId++
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!rotating && hypot(event.x - downX, event.y - downY) > ViewConfiguration.get(context).scaledTouchSlop) rotating = rotationEnabled
                if (rotating) {
                    val a = angleOf(event.x, event.y)
                    var delta = a - lastAngle
                    if (delta > 180f) delta -= 360f
                    if (delta < -180f) delta += 360f
                    val dt = max(1L, event.eventTime - lastTime)
                    velocity = delta / dt * 1000f
                    rotationAngle = (rotationAngle + delta + 360f) % 360f
                    lastAngle = a
                    lastTime = event.eventTime
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                if (rotating) fling() else {
                    if (highlightPerTap) tapAt(event.x, event.y)
                    performClick()
                }
            }
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun tapAt(x: Float, y: Float) {
        val dist = hypot(x - center[0], y - center[1])
        val inner = if (drawHole) radius * holeRadius / 100f else 0f
        if (dist < inner || dist > radius + dp(data?.dataSet?.selectionShift ?: 0f)) {
            highlighted = -1
        } else {
            val a = angleOf(x, y)
            val hit = sliceSweep.indices.firstOrNull { i ->
                val rel = ((a - sliceStart[i]) % 360f + 360f) % 360f
                sliceSweep[i] > 0f && rel < sliceSweep[i]
            } ?: -1
            highlighted = if (hit == highlighted) -1 else hit
        }
        invalidate()
    }

    private fun fling() {
        if (abs(velocity) < 30f) return
        val token = ++flingId
        postOnAnimation(object : Runnable {
            override fun run() {
                if (token != flingId) return
                // Each frame here rotates by a sixtieth of the velocity whatever the real frame
                // interval is, unlike MPAndroidChart, whose deceleration scales each step by the
                // measured time since the previous frame.
                velocity *= frictionCoef
                rotationAngle = (rotationAngle + velocity / 60f + 360f) % 360f
                invalidate()
                if (abs(velocity) >= 30f && token == flingId) postOnAnimation(this)
            }
        })
    }
}
