/*
 * Pairs a coin balance with a list of CoinEntity packages, and both properties can be reassigned.
 */
package com.valtabex.android.haotiku.api

data class MyCoinEntity (
    var coin: Double,
    var packages: List<CoinEntity>
)
