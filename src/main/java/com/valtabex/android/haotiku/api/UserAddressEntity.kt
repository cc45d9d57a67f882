/*
 * Immutable record of one postal address belonging to a user, linked to that user through userId.
 */
package com.valtabex.android.haotiku.api

/**
 * As a data class, equality, hashCode, copy and toString cover all fourteen constructor
 * properties.
 */
data class UserAddressEntity(
    val city: String,
    val createBy: String,
    val createTime: String,
    val defaultStatus: Int,
    val detailAddress: String,
    val id: Int,
    val name: String,
    val phoneNumber: String,
    val postCode: String,
    val province: String,
    val region: String,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
