/*
 * Immutable record of one device belonging to a user, linked through userId; tails is typed Any,
 * so it accepts a value of any shape.
 */
package com.valtabex.android.haotiku.api

data class UserDeviceEntity(
    val createBy: String,
    val createTime: String,
    val deviceName: String,
    val id: Int,
    val imei: String,
    val isDeleted: Boolean,
    val model: String,
    val tails: Any,
    val type: String,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
