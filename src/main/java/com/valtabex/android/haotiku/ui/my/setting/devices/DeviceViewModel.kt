/*
 * Wraps the device-settings API calls: each method launches a coroutine in viewModelScope, awaits
 * one ApiServiceClient request and hands the outcome to the caller's callback. Failures go to the
 * requestFailed context passed to launch, and pending requests are cancelled when the ViewModel is
 * cleared.
 */
package com.valtabex.android.haotiku.ui.my.setting.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.UserDeviceEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class DeviceViewModel : ViewModel() {

    fun getUserDevice(func: (List<UserDeviceEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getUserDevice()
            // Only the unwrapped data list reaches func; if the request throws, func is never
            // called.
            func(result.data)
        }
    }
    fun delUserDevice(id:Int,func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.delUserDevice(id)
            // Unlike the getters, the whole result entity is passed on, so the caller can inspect
            // more than the data.
            func(result)
        }
    }
    fun delUserAccount(func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.delUserAccount()
            func(result)
        }
    }
    fun getAgreement(type:Int,func: (String) -> Unit){
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getAgreement(type)
            // type is forwarded unchanged to the API, and only the returned data string reaches
            // func.
            func(result.data)
        }
    }
}
