/*
 * Read-only holder of an amount, with the provider's name and icon and a description.
 */
package com.valtabex.android.haotiku.api

data class MoneyChageEntity(
    val money: Double,
    val providerIcon: String,
    val providerName: String,
    val description: String
)
