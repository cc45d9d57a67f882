/*
 * Wraps the account endpoints of ApiServiceClient for the login screens. Each method launches one
 * request and hands its outcome to the caller's callback. Most calls go through loginApiService,
 * while the password change goes through apiService. The methods share no state, so they can be
 * called in any order. A request that throws ends its coroutine before the callback runs.
 */
package com.valtabex.android.haotiku.ui.account.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

/**
 * Each call starts a coroutine in viewModelScope, so a request still running when the ViewModel is
 * cleared is cancelled and its callback never runs. login, register and quickLogin call back only on
 * code 1000: a refused request (its message is toasted by AppHttpInterceptor) logs nobody in.
 */
class LoginViewModel : ViewModel() {

    /**
     * Always sends type 1. The callback receives data whatever the response code, because nothing
     * here checks it.
     */
    fun getVerificationCode(phone: String, func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.loginApiService.getVerficationCode(phone, 1)
            func(result.data)
        }
    }
    /**
     * Same request with a caller-chosen type, so passing type 2 sends getVerficationCode(phone,
     * 2).
     */
    fun getVerificationCode(phone: String,type:Int ,func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.loginApiService.getVerficationCode(phone, type)
            func(result.data)
        }
    }

    /**
     * The platform argument is always "android", and model, imei and time are forwarded unchanged.
     */
    fun login(phone: String, password: String, model: String, imei: String, time: String, func: (LoginEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val entity = ApiServiceClient.loginApiService.passwordLogin(
                phone,
                password,
                "android",
                model,
                imei,
                time
            )
            if (entity.code == 1000) func(entity.data)
        }
    }


    fun register(
        phone: String,
        password: String,
        code: String,
        model: String,
        imei: String,
        time: String,
        func: (LoginEntity) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // The service takes code before phone, which is not this method's own parameter order,
            // so the arguments are reordered here.
            val entity = ApiServiceClient.loginApiService.register(
                code,
                phone,
                password,
                "android",
                model,
                imei,
                time
            )
            if (entity.code == 1000) func(entity.data)
        }
    }


    fun quickLogin(
        phone: String,
        code: String,
        model: String,
        imei: String,
        time: String,
        func: (LoginEntity) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // Logs in with an SMS code instead of a password. As in register, code is passed ahead
            // of phone.
            val entity = ApiServiceClient.loginApiService.smsLogin(
                code,
                phone,
                "android",
                model,
                imei,
                time
            )
            if (entity.code == 1000) func(entity.data)
        }
    }

    fun verificationMobile(phone: String, func: (Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // The data is requested a second time only when the first request returned a result
            val result = if (ApiServiceClient.loginApiService.verificationMobile(phone) == null) false
            else ApiServiceClient.loginApiService.verificationMobile(phone).data
            // The callback gets false both when the first response was null and when the server's
            // data itself is false.
            func(result)
        }

    }

    fun bindPhone(
        phone: String,
        code: String,
        openId: String?,
        model: String,
        imei: String,
        func: (BaseResultEntity<LoginEntity>) -> Unit
    ) {
        // openId must be non-null. Otherwise the !! throws inside the coroutine before any request
        // is sent, and func never runs.
        viewModelScope.launch(requestFailed) {
            val entity = ApiServiceClient.loginApiService.bindingMobile(
                code,
                phone,
                openId!!,
                "android",
                model,
                imei
            )
            // The whole entity is passed without a code check, so the caller must test code
            // itself.
            func(entity)
        }
    }

    fun updatePassword(
        password: String,
        phone: String,
        authCode: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // The result goes straight to func whatever its code, so callers decide whether the
            // change succeeded.
            val apiResultEntity = ApiServiceClient.apiService.updatePassword(password, phone, authCode)
            func(apiResultEntity)
        }
    }
}
