/*
 * Holds one user's address as read-only values, alongside creator and updater names and times.
 */
package com.valtabex.android.haotiku.api

/**
 * Implementing java.io.Serializable lets Java serialization write the whole record, since every
 * property is a String or Int.
 */
data class UserAddress(  val city: String,
                         val createBy: String,
                         val createTime: String,
                         val detailAddress: String,
                         val defaultStatus: Int,
                         val id: Int,
                         val phoneNumber: String,
                         val name: String,
                         val postcodes: String,
                         val region: String,
                         val updateBy: String,
                         val updateTime: String,
                         val userId: Int,
                         val province: String) : java.io.Serializable
