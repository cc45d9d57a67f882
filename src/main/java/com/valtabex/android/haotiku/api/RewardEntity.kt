/*
 * Groups a Double allReward with a list of RewardDetailEntity name and reward pairs.
 */
package com.valtabex.android.haotiku.api

data class RewardEntity(
    var allReward: Double,
    var detail: List<RewardDetailEntity>
)
