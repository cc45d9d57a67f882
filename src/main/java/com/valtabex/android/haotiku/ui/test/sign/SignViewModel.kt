/*
 * Wraps the two check-in API calls. Each one is launched in viewModelScope with the requestFailed
 * handler and passes its result to the caller's callback when it finishes.
 */
package com.valtabex.android.haotiku.ui.test.sign

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.MyPunchEntity
import com.valtabex.android.haotiku.api.UserEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class SignViewModel :ViewModel(){
    /**
     * Passes only the data field. sign passes the whole response, including code and message.
     */
    fun getSignData(func : (MyPunchEntity)-> Unit){
        viewModelScope.launch(requestFailed) {
            val entity = ApiServiceClient.apiService.getSignData().data
            func.invoke(entity)
        }
    }
    fun sign(func: (BaseResultEntity<UserEntity>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val entity = ApiServiceClient.apiService.sign()
            func.invoke(entity)
        }
    }
}
