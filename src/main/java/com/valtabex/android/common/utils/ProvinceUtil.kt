/*
 * Reads the whole province.json asset into one String and closes the stream; a missing asset
 * throws IOException.
 */
package com.valtabex.android.common.utils

import android.content.Context

/**
 * 省市区数据（assets/province.json）
 */
object ProvinceUtil {
    fun getJson(context: Context): String =
        context.assets.open("province.json").bufferedReader().use { it.readText() }
}
