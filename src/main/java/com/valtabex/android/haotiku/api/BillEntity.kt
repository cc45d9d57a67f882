/*
 * Holds one bill record: a name, a URL, audit fields and an untyped tails value.
 */
package com.valtabex.android.haotiku.api

data class BillEntity(
    var billName: String,
    var billUrl: String,
    var createBy: String,
    var createTime: String,
    var id: Int,
    var isDeleted: Boolean,
    var tails: Any,
    var updateBy: String,
    var updateTime: String
)
