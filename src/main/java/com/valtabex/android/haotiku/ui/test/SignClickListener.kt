/*
 * Opens the sign-in screen for logged-in users and the login screen otherwise, after dropping taps
 * that follow the previous one by under 500 ms.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.sign.SignActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class SignClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Negative and small differences both fall below 500, so a backward clock change also
        // drops the tap.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            fragment.startActivity(SignActivity::class.java)
        }
    }
}
