/*
 * Both methods launch a coroutine in viewModelScope with requestFailed added to its context. Each
 * awaits one apiService call and hands the result to the caller's lambda. The lambda is
 * crossinline because it is invoked inside launch's block rather than directly in the inlined
 * body.
 */
package com.valtabex.android.haotiku.ui.my.setting.feedbacks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class FeedBackViewModel : ViewModel() {

    inline fun userFeedback(content: String, os: String, version: String,crossinline func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // If this call throws, func is skipped, and the exception goes to whatever
            // requestFailed does with it.
            val result = ApiServiceClient.apiService.feedback(content, os, version)
            func(result)
        }
    }
    inline fun userCooperationApply(content: String,mobile:String,name:String,crossinline func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.cooperationApply(content,mobile,name)
            func(result)
        }
    }
}
