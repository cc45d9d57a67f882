package com.valtabex.android.haotiku.api

/**
 * 双结果的泛型
 */
data class BaseDoubleResultEntity<T, V>(
    var code: Int,
    var message: String,
    var data: T,
    var data1: V
)
