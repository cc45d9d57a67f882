/*
 * Sends the id list to the service; func receives only the response's data field.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun weakness(func: (Any?) -> Unit, ids: List<Int>) {
    func(ApiServiceClient.apiService.weakness(ids).data)
}
