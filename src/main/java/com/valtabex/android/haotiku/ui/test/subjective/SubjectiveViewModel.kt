/*
 * Fetches one page of subjective entries in viewModelScope, which runs on the main dispatcher, so
 * the callback may touch views. Failures go to the requestFailed handler. The callback is
 * crossinline because it runs inside the coroutine body.
 */
package com.valtabex.android.haotiku.ui.test.subjective

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.SubjectiveEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class SubjectiveViewModel : ViewModel() {
    inline fun pageSubjective(
        pageNo: Int,
        crossinline func: (it: PageEntity<SubjectiveEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.pageSubjective(pageNo).data
            func.invoke(data)
        }
    }
}
