package com.valtabex.android.haotiku.ui.my

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.UserEntity

/**
 * Fetches the user index and fills the page, leaving section visibility as it is.
 */
suspend fun MyFragment.refreshUserIndex() {
    val result = ApiServiceClient.apiService.getUserIndex()
    val entity = result.data as UserEntity
    init(entity)
}
