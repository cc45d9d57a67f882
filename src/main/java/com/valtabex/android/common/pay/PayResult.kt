/*
 * Copies three fields out of the payment result map; a key that is missing leaves its field null.
 */
package com.valtabex.android.common.pay

/**
 * 支付宝支付结果
 */
class PayResult(result: Map<String, String>) {
    val resultStatus: String? = result["resultStatus"]
    val result: String? = result["result"]
    val memo: String? = result["memo"]
}
