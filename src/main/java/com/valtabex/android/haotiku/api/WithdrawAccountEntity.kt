/*
 * Holds one user's withdrawal account as data; every property is var, so any field can be changed
 * after construction.
 */
package com.valtabex.android.haotiku.api

data class WithdrawAccountEntity(
    var account: String,
    var createBy: String,
    var createTime: String,
    var id: Int,
    var isDefault: Boolean,
    var isDeleted: Boolean,
    var tails: Any,
    var truename: String,
    var type: Int,
    var updateBy: String,
    var updateTime: String,
    var userId: Int
)
