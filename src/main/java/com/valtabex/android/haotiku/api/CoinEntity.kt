/*
 * Pairs a coin amount with a price in one record whose properties are all read-only.
 */
package com.valtabex.android.haotiku.api

data class CoinEntity(
    val coin: Double,
    val createBy: String,
    val createTime: String,
    val id: Int,
    val isDeleted: Boolean,
    val price: Double,
    val tails: Any,
    val updateBy: String,
    val updateTime: String
)
