/*
 * Loads chapter practice questions and packs the response's data, data1 and data2 fields into one
 * MockTestApiModel.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity

//章节练习
suspend fun getChapterQuestion(
    callback: (BaseResultEntity<MockTestApiModel?>) -> Unit, chapterId: Int
) {
    val result = ApiServiceClient.apiService.getChapterQuestion(chapterId)

    // The wrapper always holds a model, even when data, data1 and data2 are all null.
    callback(BaseResultEntity(result.code, result.message, MockTestApiModel(result.data, result.data1, result.data2)))
}
