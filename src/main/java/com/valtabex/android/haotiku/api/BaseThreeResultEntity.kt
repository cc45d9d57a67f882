/*
 * Pairs a code and message with three independently typed data payloads.
 */
package com.valtabex.android.haotiku.api

data class BaseThreeResultEntity<T, V, H> (
    var code :Int,
    var message :String,
    var data :T,
    var data1 :V,
    var data2 :H
)
