/*
 * Wraps the user-profile API calls. Each method starts a coroutine in viewModelScope with
 * requestFailed as its context, awaits one ApiServiceClient.apiService call and passes one field
 * of the response to the caller's callback. The methods share no state, so they can be called in
 * any order.
 */
package com.valtabex.android.haotiku.ui.my

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.RewardEntity
import com.valtabex.android.haotiku.api.UserEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class MyViewModel : ViewModel() {
    fun getUserIndex(func: (UserEntity) -> Unit) {
        // Launching in viewModelScope ties the request to this ViewModel's lifetime, so clearing
        // the ViewModel cancels it.
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getUserIndex()
            // Only data reaches the callback; punch passes message instead.
            func(result.data)
        }
    }

    /**
     * Daily check-in (POST api/user/punch); hands back the server's message.
     */
    fun punch(func: (message: String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.punch()
            func(result.message)
        }
    }

    fun getReward(func: (RewardEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getReward()
            func(result.data)
        }
    }

    fun getQuestionVideoDetail(id: String, func: (QuestionVideoEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getQuestionVideoDetail(id)
            func(result.data)
        }
    }

    fun getBill(func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Fetches a page of bills, but func receives only the billUrl of the first entry, as a
            // plain String.
            val result = ApiServiceClient.apiService.getBill()
            // the first bill of the returned page carries the URL
            func(result.data.list[0].billUrl)
        }
    }
}
