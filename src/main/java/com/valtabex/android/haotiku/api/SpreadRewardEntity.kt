/*
 * Holds two read-only strings, one for vip and one for normal.
 */
package com.valtabex.android.haotiku.api

data class SpreadRewardEntity(
    val vip: String,
    val normal: String
)
