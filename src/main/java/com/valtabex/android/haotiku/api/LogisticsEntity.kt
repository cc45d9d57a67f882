/*
 * Wraps a logistics response; status is a String here, not an Int.
 */
package com.valtabex.android.haotiku.api

data class LogisticsEntity(
    var msg: String,
    var result: LogisticsResultEntity,
    var status: String
)
