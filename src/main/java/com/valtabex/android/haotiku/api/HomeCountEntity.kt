/*
 * Pairs two counts, favorites and incorrect, in one mutable holder.
 */
package com.valtabex.android.haotiku.api

data class HomeCountEntity(var favoritesCount:Int,var incorrectCount:Int)
