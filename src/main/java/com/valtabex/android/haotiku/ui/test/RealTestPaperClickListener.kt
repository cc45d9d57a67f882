/*
 * Opens the real test paper screen for logged-in users, and shows a login prompt plus the login
 * screen for others. Taps under 500 ms after the previous one do nothing.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.real.RealTestPaperActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class RealTestPaperClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            // The toast is skipped if the fragment has no activity, but the login screen is still
            // requested.
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            fragment.startActivity(RealTestPaperActivity::class.java)
        }
    }
}
