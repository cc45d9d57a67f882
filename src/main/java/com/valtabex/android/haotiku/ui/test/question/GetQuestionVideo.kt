/*
 * Suspends for the video request of questionId and passes only the response's data field to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun getQuestionVideo(func: (Any?) -> Unit,questionId:Int) {
    ApiServiceClient.apiService.getQuestionVideo(questionId).data.run {func(this)}
}
