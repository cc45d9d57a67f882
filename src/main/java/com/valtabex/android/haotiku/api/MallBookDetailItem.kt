/*
 * Record for one item in a MallBookDetail; only storeCount is var, so it can change after
 * construction.
 */
package com.valtabex.android.haotiku.api

data class MallBookDetailItem(
    val booksId: Int,
    val id: Int,
    val name: String,
    val picUrl: String,
    val price: Double,
    var storeCount: Int
)
