/*
 * Suspends for the detail request of questionId, then hands only its data field to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun getQuestionDetail(func: (Any?) -> Unit,questionId:Int) {
    ApiServiceClient.apiService.getQuestionDetail(questionId).data.run {func(this)}
}
