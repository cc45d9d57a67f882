/*
 * Posts a star rating and text comment for a video, then reports the outcome through the callback.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun commentVideo(
    callback: (Boolean?) -> Unit, videoId: Int, star: Int,
    content: String
) {
    val result =
        ApiServiceClient.apiService.commentVideo(videoId, star, content)
    // Only the data field reaches the caller, and the response's code and message are dropped.
    callback(result.data)
}
