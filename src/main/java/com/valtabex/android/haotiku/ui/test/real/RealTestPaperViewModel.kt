/*
 * Runs two API requests in coroutines on viewModelScope and passes each response's data to a
 * callback. The coroutines are cancelled when the ViewModel is cleared. If a request throws, the
 * coroutine ends before the callback is called.
 */
package com.valtabex.android.haotiku.ui.test.real

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ExamPaperEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class RealTestPaperViewModel : ViewModel() {

    fun pageExamPaper(type: Int,
                    pageNo: Int,
                    func: (pageEntity: PageEntity<ExamPaperEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // the second argument is always 2 for this screen's paper list
            func(ApiServiceClient.apiService.pageExamPaper(type, 2, pageNo).data)
        }
    }

    fun buyTestPaper(
            id: Int,
            func: (success: Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // The callback gets the response's data field as its success flag.
            func(ApiServiceClient.apiService.buyExamPaper(id).data)
        }
    }

}
