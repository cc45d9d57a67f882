/*
 * Opens the test record screen when a logged-in user taps, and otherwise sends them to login. Taps
 * closer than 500 ms to the previous one are ignored.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.record.TestRecordActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class TestRecordClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        // This is written before the check, so in a burst of taps 200 ms apart only the first gets
        // through.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            fragment.startActivity(TestRecordActivity::class.java)
        }
    }

}
