/*
 * Awaits the group question request for type and hands func the full response.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchGroupQuestion(func: (data: Any?) -> Unit, type: Int){
    func(
        ApiServiceClient.apiService.getGroupQuestion(type)
    )
}
