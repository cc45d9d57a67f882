/*
 * Sends a question correction report through the shared API service in the view model's coroutine
 * scope and passes the server's reply to a caller-supplied callback.
 */
package com.valtabex.android.haotiku.ui.test.correction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.QuestionCorrectingEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class CorrectionViewModel : ViewModel() {

    //纠错
    fun correctingQuestion(questionId : Int , type : Int,content : String,func:((BaseResultEntity<QuestionCorrectingEntity>)-> Unit)){
        // Clearing the view model cancels this request, and func is then never called.
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            // func runs only if the call returns; a thrown error skips it.
            func(apiService.correctingQuestion(questionId,type,content))
        }
    }
}
