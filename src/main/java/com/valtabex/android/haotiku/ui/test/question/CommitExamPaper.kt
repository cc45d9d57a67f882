/*
 * Submits a ready-built exam paper request body and passes the returned record, which may be null,
 * to the callback.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ExamPaperRecordEntity

import okhttp3.RequestBody

suspend fun commitExamPaper(
    callback: (ExamPaperRecordEntity?) -> Unit, requestBody: RequestBody
) {
    val result = ApiServiceClient.apiService.commitExamPaper(requestBody)
    callback(result.data)
}
