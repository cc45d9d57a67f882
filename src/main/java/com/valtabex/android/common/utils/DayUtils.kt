/*
 * Returns a new formatter for the server's date-time text on every call, because SimpleDateFormat
 * keeps mutable state.
 */
package com.valtabex.android.common.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 服务端日期格式
 */
object DayUtils {
    fun getDateFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
}
