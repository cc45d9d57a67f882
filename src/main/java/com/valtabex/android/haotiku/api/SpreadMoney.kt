/*
 * Read-only summary of a Double allReward, an Int count, and a list of MoneyChageEntity records.
 */
package com.valtabex.android.haotiku.api

data class SpreadMoney(
    val allReward: Double,
    val count: Int,
    val moneyChageVos: List<MoneyChageEntity>
)
