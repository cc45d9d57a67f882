/*
 * Fetches recruitment job titles and submits a recruitment entry through the shared API client,
 * each in a coroutine scoped to this view model. Results go to caller-supplied callbacks; a thrown
 * exception goes to requestFailed instead, so no callback runs.
 */
package com.valtabex.android.haotiku.ui.my.recruitment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class RecruitmentViewModel : ViewModel() {
    fun getRecruitJob(  func: (List<String>) -> Unit) {
        viewModelScope.launch(requestFailed) {

            val result =
                ApiServiceClient.apiService.getRecruitJob()

            // Only the data field reaches func; the rest of the response is dropped.
            func(result.data)
        }
    }

    fun addRecruit(
        job: String,
        mobile: String,
        name: String,
        description: String,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestFailed) {
            val result =
                ApiServiceClient.apiService.addRecruit(
                    job,mobile,name,description
                )

            // The whole entity is passed on, not just its data, leaving any status check to func.
            func(result)

        }
    }
}
