/*
 * Runs the uploadQuestion API call in a coroutine on viewModelScope and hands the response to a
 * callback.
 */
package com.valtabex.android.haotiku.ui.test.upload

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class UploadViewModel : ViewModel() {

    /**
     * Takes images before desc but passes desc first to the API; func runs only if the call
     * returns.
     */
    fun uploadQuestion(images: String, desc: String, func: (addResponse: BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.uploadQuestion(desc, images))
        }
    }
}
