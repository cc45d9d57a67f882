/*
 * Opens the QR scanner for a logged-in user, or shows a toast and the login screen otherwise. Taps
 * that come within 500 ms of the previous one are ignored.
 */
package com.valtabex.android.haotiku.ui.test

import android.content.Intent
import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * @description:扫码点击
 */
class ScanClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) :View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // With the shared Ref, a tap here within 500 ms of a tap on another listener using the
        // same Ref is also dropped.
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)

        }else{
            // Started from the fragment, so the result arrives in the fragment's onActivityResult
            // under QRCodeActivity.QRCODE_REQUEST. Starting it from the activity would deliver the
            // result there instead.
            fragment.startActivityForResult(Intent(fragment.activity, QRCodeActivity::class.java), QRCodeActivity.QRCODE_REQUEST)

        }
    }
}
