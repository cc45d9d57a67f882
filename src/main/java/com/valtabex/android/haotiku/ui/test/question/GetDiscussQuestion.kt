/*
 * Fetches discussion questions without any id and rebuilds the response around a ChapterApiModel.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity

suspend fun getDiscussQuestion(callback: (BaseResultEntity<ChapterApiModel?>) -> Unit) {
    val result = ApiServiceClient.apiService.getDiscussQuestion()
    // Code and message pass through as received, and only the payload is reshaped.
    callback(BaseResultEntity(result.code, result.message, ChapterApiModel(result.data, result.data1, result.data2)))
}
