// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components

/**
 * Only stores settings; computes no legend size, unlike MPAndroidChart.
 */
class Legend : ComponentBase() {
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    internal var drawInside = false

    fun setDrawInside(value: Boolean) {
        drawInside = value
    }
}
