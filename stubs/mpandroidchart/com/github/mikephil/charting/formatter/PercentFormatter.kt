// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.formatter).
package com.github.mikephil.charting.formatter

import java.text.DecimalFormat

class PercentFormatter : ValueFormatter() {
    private val format = DecimalFormat("###,###,##0.0")
    override fun getFormattedValue(value: Float): String = format.format(value.toDouble()) + " %"
}
