/*
 * Immutable detail record for one mall book, carrying its price, sale count, picture list and a
 * list of MallBookDetailItem entries.
 */
package com.valtabex.android.haotiku.api

data class MallBookDetail(
    val content: String,
    val id: Int,
    val isElec: Int,
    val items: List<MallBookDetailItem>,
    val name: String,
    val pictures: List<String>,
    val price: Double,
    val saleCount: Int,
    val tag: String,
    val thumb: String
)
