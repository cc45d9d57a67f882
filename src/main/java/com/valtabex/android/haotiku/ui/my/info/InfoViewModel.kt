/*
 * Wraps three profile-update requests to the API service, each launched as a coroutine in the view
 * model's scope with requestFailed passed as extra context, and hands the returned result entity
 * to the caller's callback. If a request throws or the scope is cancelled first, the callback is
 * never called.
 */
package com.valtabex.android.haotiku.ui.my.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class InfoViewModel : ViewModel() {
    /**
     * Either argument may be null; both are passed to the service unchanged.
     */
    fun updateUserInfo(headImage: String?, nickName: String?, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val updateUserInfo = ApiServiceClient.apiService.updateUserInfo(headImage, nickName)
            func(updateUserInfo)
        }
    }
    fun  updateUserMobile(authCode: String?, mobile: String? ,func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val updateUserInfo = ApiServiceClient.apiService.updateUserMobile( authCode, mobile)
            func(updateUserInfo)
        }
    }
    fun saveUserCity(cityName:String, func: (BaseResultEntity<Any>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val saveUserCity = ApiServiceClient.apiService.saveUserCity(cityName)
            func(saveUserCity)
        }
    }
}
