/*
 * Removes questionId from favorites and passes only the response message, not data, to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun removeFavorites(func: (Any?) -> Unit,questionId:Int) {
    ApiServiceClient.apiService.removeFavorites(questionId).message.run {func(this)}
}
