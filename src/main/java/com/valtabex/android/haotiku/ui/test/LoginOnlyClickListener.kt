/*
 * Sends logged-out users to the login screen after the 500 ms tap filter. For logged-in users a
 * click does nothing beyond updating lastClick.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class LoginOnlyClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // A tap 499 ms after the previous one returns here; one at 500 ms goes on. Listeners built
        // with the same Ref.LongRef share this window.
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        }
    }

}
