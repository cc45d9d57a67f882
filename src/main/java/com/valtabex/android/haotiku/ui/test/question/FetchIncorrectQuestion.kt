/*
 * Awaits the incorrect question request for type and gives func the full response.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchIncorrectQuestion(func: (data: Any?) -> Unit, type: Int){
    func(
        ApiServiceClient.apiService.getIncorrectQuestion(type)
    )
}
