/*
 * Wraps two promotion API calls, spread reward and spread statistics. Each is launched in
 * viewModelScope with requestFailed in its context, and its whole result is handed to the caller's
 * callback.
 */
package com.valtabex.android.haotiku.ui.my.popularize

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.SpreadMoney
import com.valtabex.android.haotiku.api.SpreadRewardEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class PopularizeViewModel : ViewModel() {
    /**
     * The callback runs on the main thread, and only when the call returns without throwing.
     */
    fun getSpreadReward(func : (BaseResultEntity<SpreadRewardEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getSpreadReward())
        }
    }

    fun getSpreadStatictics(func : (BaseResultEntity<SpreadMoney>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getSpreadStatictics())
        }
    }
}
