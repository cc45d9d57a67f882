/*
 * Wraps the notice API calls: each method launches a coroutine in viewModelScope with
 * requestFailed in its context and hands the response's data to the caller's callback.
 */
package com.valtabex.android.haotiku.ui.my.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.NoticeCountEntity
import com.valtabex.android.haotiku.api.NoticeEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class MessageViewModel : ViewModel() {
    fun pageNotice(category: Int, pageNo: Int, func: (PageEntity<NoticeEntity>) -> Unit) {
        // If the request throws, the coroutine ends before func runs, so the caller gets no
        // callback on failure.
        viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient
                .apiService
                .pageNotice(category, pageNo).data
            func(data)
        }
    }

    fun getNoticeCount(func: (NoticeCountEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            ApiServiceClient
                .apiService
                .getNoticeCount().data.let {
                    func(it)
                }
        }
    }
}
