package com.valtabex.android.common.pay

/**
 * 微信支付参数
 */
data class WxConfig(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val packageStr: String,
    val sign: String
)
