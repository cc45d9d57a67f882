/*
 * Generic page of results: one item list plus the total page count.
 */
package com.valtabex.android.haotiku.api

data class PageEntity<T>(
    var list: List<T>,
    var totalPage: Int
)
