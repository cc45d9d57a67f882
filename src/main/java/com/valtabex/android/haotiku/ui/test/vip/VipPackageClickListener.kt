/*
 * Turns a click on the VIP package layer into a purchase. It creates an order for
 * activity.packageEntity with buyVip, fetches the payment data for that order and passes it to the
 * activity's wxPay or alipay. Each branch shows loading first and hides it just before handing off
 * the payment data. The requests run in the view model's viewModelScope with requestFailed as the
 * coroutine context.
 */
package com.valtabex.android.haotiku.ui.test.vip

import android.view.View
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import per.goweii.anylayer.Layer

class VipPackageClickListener(private val activity: OpenVipActivity) : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // payType 0 pays by WeChat and 1 by Alipay; any other value starts no request.
        when (activity.payType) {
            0 -> {
                loading(activity, true)
                activity.viewModel.apply {
                    val packageId = activity.packageEntity.id
                    viewModelScope.launch(requestFailed) {
                        val orderId = ApiServiceClient.apiService.buyVip(packageId).data.id
                        // Paying runs as its own coroutine once the order exists
                        viewModelScope.launch(requestFailed) {
                            val payEntity =
                                ApiServiceClient.apiService.payVipOrderWx(orderId).data
                            loading(activity,false)
                            activity.wxPay(payEntity)
                        }

                    }
                }
            }
            1 -> {
                loading(activity, true)
                activity.viewModel.apply {
                    val packageId = activity.packageEntity.id
                    viewModelScope.launch(requestFailed) {
                        val orderId = ApiServiceClient.apiService.buyVip(packageId).data.id
                        val orderInfo = ApiServiceClient.apiService.payVipOrderAlipay(orderId).data
                        loading(activity,false)
                        activity.alipay(orderInfo)
                    }
                }
            }

        }
        // Runs right after the coroutines are launched, so the layer closes before any request
        // completes.
        layer.dismiss()
    }
}
