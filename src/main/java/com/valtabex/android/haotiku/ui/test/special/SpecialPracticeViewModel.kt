/*
 * Runs the two API calls for special practice in viewModelScope, with requestFailed as the
 * exception handler. A callback receives the response data only on success, on the main
 * dispatcher.
 */
package com.valtabex.android.haotiku.ui.test.special

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.KnowledgeEntity
import com.valtabex.android.haotiku.api.ModuleEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SpecialPracticeViewModel : ViewModel() {
    fun getKnowledge(func: (List<KnowledgeEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getKnowledge().data)
        }
    }

    /**
     * Returns the Job so the caller can react to failure or cancellation through
     * invokeOnCompletion.
     */
    fun pageModule(pageNo: Int, func: (PageEntity<ModuleEntity>) -> Unit): Job {
        return viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.pageModule(pageNo).data)
        }
    }
}
