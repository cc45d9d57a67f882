package com.valtabex.android.haotiku.api

/**
 * 通用泛型
 */
data class BaseResultEntity<T>(
    var code: Int,
    var message: String,
    var data: T
)
