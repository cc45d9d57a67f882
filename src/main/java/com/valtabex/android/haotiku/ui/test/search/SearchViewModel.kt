/*
 * Runs a keyword question search for one page and hands the returned page of QuestionEntity items
 * to the caller's callback.
 */
package com.valtabex.android.haotiku.ui.test.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {
    fun searchQuestion(
        keyword: String,
        pageNo: Int,
        func: (PageEntity<QuestionEntity>) -> Unit
    ) {
        // Runs in viewModelScope with requestFailed as context. func runs only after the request
        // returns, and is skipped if the request throws.
        viewModelScope.launch(requestFailed) {
            ApiServiceClient.apiService.searchQuestion(keyword, pageNo).data.let {
                func(it)
            }
        }
    }
}
