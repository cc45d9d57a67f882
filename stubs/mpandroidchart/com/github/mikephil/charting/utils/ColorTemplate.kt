// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils).
package com.github.mikephil.charting.utils

import android.graphics.Color

object ColorTemplate {
    /**
     * These four colors differ from MPAndroidChart's MATERIAL_COLORS.
     */
    @JvmField
    val MATERIAL_COLORS = intArrayOf(Color.rgb(76, 175, 80), Color.rgb(255, 193, 7), Color.rgb(244, 67, 54), Color.rgb(33, 150, 243))

    @JvmStatic
    fun getHoloBlue(): Int = Color.rgb(51, 181, 229)
}
