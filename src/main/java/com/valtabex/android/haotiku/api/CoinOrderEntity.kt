/*
 * Holds one coin order record as an immutable data class, so its fifteen constructor properties
 * drive the generated equals, hashCode, copy and toString.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

/**
 * tails is typed Any, so callers must cast it before use, and order equality rests on that value's
 * own equals.
 */
data class CoinOrderEntity(
    val coin: Double,
    val createBy: String,
    val createTime: String,
    val id: Int,
    val isDeleted: Boolean,
    val orderNo: String,
    val packageId: Int,
    val payType: Int,
    val paymentTime: String,
    val price: Double,
    val status: Enum,
    val tails: Any,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
