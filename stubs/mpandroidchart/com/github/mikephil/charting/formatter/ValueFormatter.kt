// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter).
package com.github.mikephil.charting.formatter

import java.text.DecimalFormat

abstract class ValueFormatter {
    /**
     * Gives one decimal here; MPAndroidChart's ValueFormatter returns String.valueOf(value).
     */
    open fun getFormattedValue(value: Float): String = DecimalFormat("###,###,##0.0").format(value.toDouble())
}
