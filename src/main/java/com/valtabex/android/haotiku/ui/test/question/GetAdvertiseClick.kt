/*
 * Reports an advertisement click by id and forwards the whole response unchanged, including its
 * code and message.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity

//广告点击
suspend fun getAdvertiseClick(
    callback: (BaseResultEntity<Any>) -> Unit, id: Int
) {
    val result = ApiServiceClient.apiService.getAdvertiseClick(id)
    callback(result)
}
