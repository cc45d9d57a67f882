/*
 * A debounced entry to SpecialPracticeActivity from the test fragment, gated on Constant.IS_LOGIN.
 * Logged-out users get a toast and LoginActivity instead.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.special.SpecialPracticeActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * 点击专项练习
 */
class SpecialPracticeClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Drops taps within 500 ms of the last one; the stamp updates even on dropped taps.
        val interval = System.currentTimeMillis() - lastClick.element
        // For example, a second tap 200 ms after the first is dropped, and it moves the window to
        // end 500 ms after itself.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // Logged-out users are sent to login and the tap ends there.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // Started through the fragment with no extras, once both the debounce and the login check
        // have passed.
        fragment.startActivity(SpecialPracticeActivity::class.java)
    }
}
