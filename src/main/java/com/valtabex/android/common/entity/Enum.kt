package com.valtabex.android.common.entity

import java.io.Serializable

/**
 * 服务端的枚举值
 */
data class Enum(val value: Int, val name: String) : Serializable
