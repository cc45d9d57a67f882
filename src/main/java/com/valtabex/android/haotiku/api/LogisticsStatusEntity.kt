/*
 * Pairs one tracking status text with its time, both kept as strings.
 */
package com.valtabex.android.haotiku.api

data class LogisticsStatusEntity(
    var status: String,
    var time: String
)
