/*
 * Sends the user's chosen city to the server from viewModelScope and passes the server's reply to
 * the caller's callback.
 */
package com.valtabex.android.haotiku.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    /**
     * 保存用户所在城市
     */
    fun saveUserCity(cityName: String, func: (result: BaseResultEntity<Any>) -> Unit) {
        // requestFailed is added to the launch context; func runs only when saveUserCity returns a
        // result.
        viewModelScope.launch(requestFailed) {
            val result =
                ApiServiceClient.apiService.saveUserCity(cityName)
            func(result)
        }
    }
}
