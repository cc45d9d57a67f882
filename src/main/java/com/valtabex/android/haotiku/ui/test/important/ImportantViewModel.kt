/*
 * Fetches important-point lists and records advertisement clicks, each call launching a coroutine
 * in viewModelScope with requestFailed in its context, so work is cancelled when the ViewModel is
 * cleared and list results reach the caller's callback.
 */
package com.valtabex.android.haotiku.ui.test.important

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ImportantPointEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class ImportantViewModel : ViewModel() {
    fun getImportantPoint(func:(List<ImportantPointEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getImportantPoint().data)
        }
    }
    /**
     * Same request as getImportantPoint, but with parentId passed to the service.
     */
    fun getImportantPointContent(parentId:Int,func:(List<ImportantPointEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getImportantPoint(parentId).data)
        }
    }

    /**
     * The response is discarded, and nothing is reported back to the caller.
     */
    fun getAdvertiseClick(id:Int){
        viewModelScope.launch(requestFailed) {
            ApiServiceClient.apiService.getAdvertiseClick(id)
        }
    }
}
