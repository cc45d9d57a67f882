/*
 * Holds one VIP order as data: the package and months bought, its price, payment type and time,
 * order status, and audit fields.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

data class VipOrderEntity(
    val createBy: String,
    val createTime: String,
    val deviceId: Int,
    val id: Int,
    val isDeleted: Boolean,
    val month: Int,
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
