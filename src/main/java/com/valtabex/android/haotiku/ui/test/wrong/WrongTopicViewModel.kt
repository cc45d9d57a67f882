/*
 * Wraps API calls for incorrect questions: per-type counts, removing chosen types, and checking or
 * buying their download. Each runs in a viewModelScope coroutine launched with requestFailed and
 * calls back only once the request returns, so a thrown request skips the callback.
 */
package com.valtabex.android.haotiku.ui.test.wrong

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseDoubleResultEntity
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.QuestionTypeCountEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class WrongTopicViewModel : ViewModel() {

    fun getIncorrectCount(func: (List<QuestionTypeCountEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Only data is passed on; the other three methods hand over the whole response.
            val res = ApiServiceClient.apiService.getIncorrectCount()
            func.invoke(res.data)
        }
    }

    fun removeIncorrectQuestionType(types: List<Int>, func: (BaseResultEntity<Any>) -> Unit) {

        viewModelScope.launch(requestFailed) {
            val res = ApiServiceClient.apiService.removeIncorrectQuestionType(types)
            func.invoke(res)
        }
    }

    /**
     * The response carries a Boolean and an Int, passed to func unread.
     */
    fun checkDownloadIncorrect(types: List<Int>, func: (BaseDoubleResultEntity<Boolean, Int>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(ApiServiceClient.apiService.checkDownloadIncorrect(types))
        }
    }

    fun buyDownloadIncorrect(types: List<Int>, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(ApiServiceClient.apiService.buyDownloadIncorrect(types))
        }
    }
}
