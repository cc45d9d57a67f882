/*
 * Backs the VIP screen by fetching the user, VIP packages and VIP texts, creating a VIP order, and
 * fetching Alipay or WeChat payment data for an order. Every method follows the same pattern: it
 * launches a coroutine in viewModelScope with requestFailed as the context, calls
 * ApiServiceClient.apiService, and hands result.data to the caller's callback. No state is kept
 * between calls.
 */
package com.valtabex.android.haotiku.ui.test.vip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.UserEntity
import com.valtabex.android.haotiku.api.VipOrderEntity
import com.valtabex.android.haotiku.api.VipPackageEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class VipViewModel : ViewModel() {

    //获取个人信息
    fun getUserIndex(func: (UserEntity) -> Unit) {
        // Because the coroutine lives in viewModelScope, clearing the ViewModel cancels the
        // request and the callback then never runs. If the call throws, the line that invokes func
        // is not reached.
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.getUserIndex()
            // viewModelScope runs on the main dispatcher, so func executes on the main thread and
            // may update views.
            func(result.data)
        }
    }

    //获取vip列表
    fun getVipPackage(func: (List<VipPackageEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.getVipPackage()
            func(result.data)
        }
    }

    //创建vip订单
    fun buyVip(packageId: Int, func: (VipOrderEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.buyVip(packageId)
            func(result.data)
        }
    }

    //获取支付宝订单KEY
    fun payVipOrderAlipay(orderId: Int, func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.payVipOrderAlipay(orderId)
            // The Alipay path returns a plain String, while the WeChat path returns a WxConfig.
            func(result.data)
        }
    }

    //获取微信订单KEY
    fun payVipOrderWx(orderId: Int, func: (WxConfig) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.payVipOrderWx(orderId)
            func(result.data)
        }
    }

    //获取VIP宣传文案
    fun getVipPublicize(func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.getVipPublicize()
            func(result.data)
        }
    }

    //获取VIP购买须知
    fun getVipNotice(func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.getVipNotice()
            func(result.data)
        }
    }
}
