/*
 * Fetches question statistics from the API service and passes the response data to a callback.
 */
package com.valtabex.android.haotiku.ui.test.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionStatictics
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class TestRecordViewModel : ViewModel() {
    fun getQuestionStatictics(func: (QuestionStatictics) -> Unit) {
        // If the call throws, func is never invoked; requestFailed is passed as context to the
        // launch.
        viewModelScope.launch(requestFailed) {
            var result = ApiServiceClient.apiService.getQuestionStatictics()
            func.invoke(result.data)
        }

    }

}
