/*
 * Awaits the favorites request for type, then passes its whole response to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchFavoritesQuestion(func: (data: Any?) -> Unit, type: Int){
    func(
        ApiServiceClient.apiService.getFavoritesQuestion(type)
    )
}
