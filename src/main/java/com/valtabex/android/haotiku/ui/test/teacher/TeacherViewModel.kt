/*
 * Fetches one page of featured-teacher records on the view model's coroutine scope, with
 * requestFailed passed as the launch context, and hands the page body to the caller's callback.
 */
package com.valtabex.android.haotiku.ui.test.teacher

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.FamousEntity
import com.valtabex.android.haotiku.api.PageEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TeacherViewModel: ViewModel() {

    fun pageFamous(pageNo: Int, func: (PageEntity<FamousEntity>) -> Unit): Job {
        return viewModelScope.launch(requestFailed) {
            val response = ApiServiceClient.apiService.pageFamous(pageNo)
            // The callback runs inside the coroutine and only after the request returns without
            // throwing.
            func(response.data)
        }
    }
}
