/*
 * Shows the fragment's VIP hint dialog to any logged-in user, whatever their VIP status, and sends
 * logged-out users to login. Taps within 500 ms of the previous one are ignored.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class VipHintClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            fragment.showVipHintDialog()
        }
    }

}
