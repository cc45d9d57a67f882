/*
 * Pairs a name with its reward amount, which is stored as a Float.
 */
package com.valtabex.android.haotiku.api

data class RewardDetailEntity(
    var name: String,
    var reward: Float
)
