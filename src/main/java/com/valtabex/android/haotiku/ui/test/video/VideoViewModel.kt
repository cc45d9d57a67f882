/*
 * Saves a question's video or fetches the default video reward through the API service, each in a
 * viewModelScope coroutine cancelled when the ViewModel clears, passing the result to the caller's
 * callback.
 */
package com.valtabex.android.haotiku.ui.test.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class VideoViewModel : ViewModel() {

    fun saveQuestionVideo(url: String, description: String, questionId: Int, func: (BaseResultEntity<QuestionVideoEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(ApiServiceClient.apiService.saveQuestionVideo(url, description, questionId))
        }
    }

    fun getVideoDefaultReward(func: (Double) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Only data reaches func; if this call throws, func is never invoked.
            val res = ApiServiceClient.apiService.getVideoDefaultReward()
            func.invoke(res.data)
        }
    }
}
