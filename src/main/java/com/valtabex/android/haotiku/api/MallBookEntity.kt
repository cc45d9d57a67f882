/*
 * Mutable mall book record with the same scalar fields as MallBookDetail but without its items and
 * pictures.
 */
package com.valtabex.android.haotiku.api

data class MallBookEntity(
    var id: Int,
    var content: String,
    var name:String,
    var price : Double,
    var saleCount : Int,
    var tag : String,
    var thumb : String
)
