/*
 * Fetches a random question and passes the whole response, not just data, to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun getRandomQuestion(func: (Any?) -> Unit) {
    ApiServiceClient.apiService.getRandomQuestion().run {func(this)}
}
