/*
 * Loads a mock exam paper's questions by id and merges data, data1 and data2 into a
 * MockTestApiModel.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity

//模拟考试
suspend fun getExamPaperQuestion(
    callback: (BaseResultEntity<MockTestApiModel?>) -> Unit, examPaperId: Int
) {
    // If this call throws, the exception propagates and the callback is never invoked.
    val result = ApiServiceClient.apiService.getExamPaperQuestion(examPaperId)

    callback(BaseResultEntity(result.code, result.message, MockTestApiModel(result.data, result.data1, result.data2)))
}
