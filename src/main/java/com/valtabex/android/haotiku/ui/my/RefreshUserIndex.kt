/*
 * Fetches the user index from the API and passes its data to init.
 */
package com.valtabex.android.haotiku.ui.my

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun MyFragment.refreshUserIndex() {
    val result = ApiServiceClient.apiService.getUserIndex()
    val entity = result.data
    init(entity)
}
