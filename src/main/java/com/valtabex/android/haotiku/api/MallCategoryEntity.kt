/*
 * Pairs a mall category's numeric id with its name, both mutable.
 */
package com.valtabex.android.haotiku.api

data class MallCategoryEntity(
    var id:Int,
    var name:String
)
