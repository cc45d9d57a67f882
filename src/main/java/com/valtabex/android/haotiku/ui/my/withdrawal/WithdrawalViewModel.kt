/*
 * Runs withdrawal-related API calls as coroutines on the view model's scope and passes each result
 * to a caller-supplied callback. The calls are cancelled when the view model is cleared. If a
 * request throws, the callback is skipped and the exception goes to the requestFailed context
 * element.
 */
package com.valtabex.android.haotiku.ui.my.withdrawal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.UserEntity
import com.valtabex.android.haotiku.api.WithdrawAccountEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class WithdrawalViewModel : ViewModel() {
    /**
     * @param type  提现方式
     */
    fun getWithdrawAccount(type: Int, func: (List<WithdrawAccountEntity>?) -> Unit) {
        // Only the response's data is handed on, and the callback takes it as nullable.
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getWithdrawAccount(type).data)
        }
    }

    //    增加支付宝账号
    fun addAliPayAccount(account: String, trueName: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // The callback receives the whole BaseResultEntity rather than its data, so the caller
            // inspects the outcome.
            func(ApiServiceClient.apiService.addAliPayAccount(account, trueName))
        }
    }

    //    修改微信账号
    fun updateWeixinAccount(id: Int, trueName: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.updateWeixinAccount(id, trueName))
        }
    }

    //   获取用户个人主页信息
    fun getUserIndex(func: (UserEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Here data goes to a non-null callback parameter, unlike getWithdrawAccount.
            func(ApiServiceClient.apiService.getUserIndex().data)
        }
    }

    //    金额提现
    fun withdraw(accountId: Int, amount: Double, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // The amount is sent exactly as given, with no rounding or range checks in this
            // method.
            func(ApiServiceClient.apiService.withdraw(accountId, amount))
        }
    }
}
