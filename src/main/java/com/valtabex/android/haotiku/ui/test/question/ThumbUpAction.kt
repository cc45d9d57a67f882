/*
 * Calls the service's thumbUp with both ids and passes the whole response to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun thumbUp(func: (Any?) -> Unit, questionId: Int, commentId: Int) {
    func(ApiServiceClient.apiService.thumbUp(questionId, commentId))
}
