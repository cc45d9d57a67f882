/*
 * Sends the ask request for questionId, then calls func with the response's data field.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun questionAsk(func: (Any?) -> Unit,questionId:Int) {
    ApiServiceClient.apiService.questionAsk(questionId).data.run {func(this)}
}
