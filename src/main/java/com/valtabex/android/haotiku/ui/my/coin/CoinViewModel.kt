/*
 * Wraps four coin-recharge API calls so that each runs in viewModelScope with the requestFailed
 * context and passes the response's data to the caller's callback. Listing packages, creating an
 * order for a package id and paying an order id through Alipay or Wx are separate calls, and the
 * caller chains them.
 */
package com.valtabex.android.haotiku.ui.my.coin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.CoinOrderEntity
import com.valtabex.android.haotiku.api.MyCoinEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class CoinViewModel : ViewModel() {

    fun listPackage(func: (MyCoinEntity) -> Unit) {
        // The callback runs only after the suspend call returns. If the ViewModel is cleared
        // first, the scope is cancelled and the callback never runs.
        viewModelScope.launch(requestFailed) {
            func.invoke(
                ApiServiceClient.apiService.listPackage().data
            )
        }
    }

    fun recharge(packageId: Int, func: (CoinOrderEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(
                ApiServiceClient.apiService.recharge(packageId).data
            )
        }
    }

    /**
     * The response data string goes to the callback unchanged.
     */
    fun payRechargeOrderAlipay(orderId: Int, func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(
                ApiServiceClient.apiService.payRechargeOrderAlipay(orderId).data
            )
        }
    }

    fun payRechargeOrderWx(orderId: Int, func: (WxConfig) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func.invoke(
                ApiServiceClient.apiService.payRechargeOrderWx(orderId).data
            )
        }
    }

}
