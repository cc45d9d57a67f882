// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation).
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {
    @JvmField
    val EaseInOutQuad = TimeInterpolator { t -> if (t < 0.5f) 2f * t * t else 1f - (2f - 2f * t) * (2f - 2f * t) / 2f }
}
