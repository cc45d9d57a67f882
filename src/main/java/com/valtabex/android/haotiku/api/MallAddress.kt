/*
 * Holds one immutable mall address: contact name and phone, postcode, and province, city, region
 * and detail parts.
 */
package com.valtabex.android.haotiku.api

data class MallAddress(
    val detailAddress: String,
    val id: Int,
    val phoneNumber: String,
    val name: String,
    val postcodes: String,
    val province: String,
    val city: String,
    val region: String
)
