/*
 * Runs server calls for the user's videos on viewModelScope and hands each result to a callback
 * from the caller. Every call is launched with requestFailed in its coroutine context, and if the
 * request throws, the callback is never reached. The jobs are cancelled when the ViewModel is
 * cleared.
 */
package com.valtabex.android.haotiku.ui.my.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.MoneyChangeEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class MyVideoViewModel : ViewModel() {

    /**
     * Sends status and pageNo to the server unchanged and gives the callback only the data page,
     * without the result wrapper.
     */
    fun pageMyVideo(
        status: Int,
        pageNo: Int,
        func: (PageEntity<QuestionVideoEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.pageMyVideo(status, pageNo).data)
        }
    }

    /**
     * Unlike the paging and detail calls, the callback gets the whole BaseResultEntity, so the
     * caller checks the outcome itself.
     */
    fun deleteVideo(
        id: Int,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.deleteVideo(id))
        }
    }

    fun getVideoDetail(
        id: Int,
        func: (QuestionVideoEntity) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getVideoDetail(id).data)
        }
    }

    fun getVideoRewardDetail(
        id: Int,
        func: (List<MoneyChangeEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getVideoRewardDetail(id).data)
        }
    }
    /**
     * Sends the four fields as given and, as deleteVideo does, passes back the full result entity
     * along with its payload.
     */
    fun saveQuestionVideo(
        id: Int,
        url: String,
        description: String,
        questionId: Int,
        func: (BaseResultEntity<QuestionVideoEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(
                ApiServiceClient.apiService.saveQuestionVideo(
                    id,
                    url,
                    description,
                    questionId
                )
            )
        }
    }
}
