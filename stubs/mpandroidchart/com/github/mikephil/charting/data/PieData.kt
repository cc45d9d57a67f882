// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Stores value styling here, where MPAndroidChart passes it to the data sets.
 */
class PieData(val dataSet: PieDataSet) {
    internal var valueFormatter: ValueFormatter? = null
    internal var valueTextSize = 13f
    internal var valueTextColor = Color.BLACK

    fun setValueFormatter(formatter: ValueFormatter?) {
        valueFormatter = formatter
    }

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }
}
