/*
 * Sends WeChat login and WeChat binding requests on the ViewModel's coroutine scope and passes
 * each reply to a caller-supplied callback. If a request throws, the callback is skipped. Pending
 * calls are cancelled once the ViewModel is cleared.
 */
package com.valtabex.android.haotiku.wxapi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.api.WithdrawAccountEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class WxViewModel : ViewModel() {
    fun weChatLogin(
        code: String, model: String, imei: String, time: String,
        func: (LoginEntity) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // The platform argument is fixed to "android", and the callback receives only the
            // unwrapped data.
            val result = ApiServiceClient.loginApiService.weChatLogin(code, "android", model, imei, time)
            func(result.data)
        }
    }

    fun bindWeixin(
        code: String,
        func: (result: BaseResultEntity<WithdrawAccountEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.bindWeixin(code)
            // The callback receives the whole result wrapper, unlike in weChatLogin.
            func(result)
        }
    }
}
