/*
 * Fetches one page of questions inside viewModelScope, with requestFailed in the coroutine
 * context, and passes the page data to the callback, which runs only if the call returns non-null
 * data.
 */
package com.valtabex.android.haotiku.ui.test.answer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class HomeAskViewModel : ViewModel() {

    fun getQuestionAsk(pageNo: Int, func: (PageEntity<QuestionAskEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {

            val res = ApiServiceClient.apiService.getQuestionAsk(pageNo = pageNo)
            func(res.data!!)

        }
    }
}
