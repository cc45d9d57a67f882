// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data

import android.graphics.Color

class PieDataSet(val entries: List<PieEntry>, val label: String?) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    /**
     * Stored as given here; MPAndroidChart clamps slice space to 0–20 dp and converts it to
     * pixels.
     */
    var sliceSpace = 0f
    var selectionShift = 18f
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    var valueLinePart1OffsetPercentage = 75f
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var yValuePosition = ValuePosition.INSIDE_SLICE

    internal fun colorAt(i: Int): Int = if (colors.isEmpty()) Color.GRAY else colors[i % colors.size]
}
