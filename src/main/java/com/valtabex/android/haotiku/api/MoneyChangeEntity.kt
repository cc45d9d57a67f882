/*
 * Read-only record of one balance change, with the balances before and after, the amount, the fee,
 * type codes and audit fields.
 */
package com.valtabex.android.haotiku.api

data class MoneyChangeEntity(
    val afterBalances: Double,
    val beforeBalances: Double,
    val changeType: Int,
    val createBy: String,
    val createTime: String,
    val description: String,
    val handFee: Int,
    val id: Int,
    val money: Double,
    val moneyType: Int,
    val orderId: Int,
    val type: Int,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
