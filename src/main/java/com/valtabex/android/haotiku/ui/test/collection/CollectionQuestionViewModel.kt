/*
 * Wraps favorite-question API calls for a screen: each method launches a coroutine in
 * viewModelScope with requestFailed in its context and hands the response to the caller's
 * callback, so requests stop when the ViewModel is cleared.
 */
package com.valtabex.android.haotiku.ui.test.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseDoubleResultEntity
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.QuestionTypeCountEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class CollectionQuestionViewModel : ViewModel() {

    fun getFavoritesCount(func: (List<QuestionTypeCountEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Only the data field is passed on, so this callback never sees the response's other
            // fields.
            func(ApiServiceClient.apiService.getFavoritesCount().data)
        }
    }

    fun downloadFavorites(
            types: List<Int>,
            func: (String) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(
                    ApiServiceClient.apiService.downloadFavorites(types)
            )
        }
    }

    /**
     * The whole response is handed over, so the caller reads both result values itself; if the
     * request throws, the callback is not called.
     */
    fun checkDownloadFavorites(types: List<Int>, func: (BaseDoubleResultEntity<Boolean, Int>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(
                    ApiServiceClient.apiService.checkDownloadFavorites(types)
            )
        }
    }

    fun buyDownloadFavorites(types: List<Int>, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(
                    ApiServiceClient.apiService.buyDownloadFavorites(types)
            )
        }
    }
}
