/*
 * Divides using BigDecimal; for example, div(10.0, 3.0, 2) gives 3.33. A zero divisor throws
 * ArithmeticException.
 */
package com.valtabex.android.common.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 精确的除法，保留 scale 位小数（四舍五入）
 */
object Arith {
    fun div(v1: Double, v2: Double, scale: Int): Double =
        BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).toDouble()
}
