package com.valtabex.android.haotiku.ui.my.coin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.MoneyChangeEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReturnsViewModel : ViewModel() {
    /**
     * crossinline because func is called inside the launch lambda, where a non-local return is not
     * allowed.
     */
    inline fun pageMoneyChange(
        changeType: Int, moneyType: Int, pageNo: Int, crossinline func: (PageEntity<MoneyChangeEntity>) -> Unit
    ): Job {
        // viewModelScope runs on the main dispatcher, so func can update views. The caller learns
        // of a failed request, which skips func, from the returned job.
        return viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.pageMoneyChange(
                changeType, moneyType, pageNo
            ).data
            func.invoke(data)
        }
    }
}
