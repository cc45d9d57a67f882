/*
 * Favorites a question by its id and hands only the response's message text to the callback, not
 * its data.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun favoritesQuestion(
    callback: (String?) -> Unit, questionId: Int
) {
    val result = ApiServiceClient.apiService.favoritesQuestion(questionId)
    callback(result.message)
}
