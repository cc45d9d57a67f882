/*
 * Fetches the test chapters in viewModelScope, with requestFailed added to the coroutine context,
 * and passes them as a mutable list to the caller's callback.
 */
package com.valtabex.android.haotiku.ui.test.chapter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ChapterEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class ChapterViewModel:ViewModel(){
    fun getChapter(func:(MutableList<ChapterEntity>)->Unit) {
        viewModelScope.launch(requestFailed) {
            var result = ApiServiceClient.apiService.getTestChapter()
            // Runs only if the request returns.
            func(result.data.toMutableList())
        }
    }
}
