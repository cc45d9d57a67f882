/*
 * Loads famous-teacher questions by id and reshapes them the same way as the chapter and exam
 * paper loaders.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity

//名师大师
suspend fun getFamousQuestion(
    callback: (BaseResultEntity<MockTestApiModel?>) -> Unit,
    famousId: Int
) {
    val result = ApiServiceClient.apiService.getFamousQuestion(famousId)

    // Callers always receive a non-null model, so missing data shows up in its fields instead.
    callback(BaseResultEntity(result.code, result.message, MockTestApiModel(result.data, result.data1, result.data2)))
}
