/*
 * Describes one VIP package that can be bought, by month count and price, with audit fields.
 */
package com.valtabex.android.haotiku.api

data class VipPackageEntity(
    val createBy: String,
    val createTime: String,
    val id: Int,
    val isDeleted: Boolean,
    val month: Int,
    val price: Double,
    val recommend: Int, //1 = the package selected by default
    val tails: Any,
    val updateBy: String,
    val updateTime: String
)
