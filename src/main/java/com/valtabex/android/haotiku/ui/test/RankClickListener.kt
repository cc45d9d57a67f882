/*
 * Opens the ranking screen for logged-in users and the login screen for others, ignoring any tap
 * within 500 ms of the previous one.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.rank.RankActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class RankClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // With lastClick at 2000 and a tap at 2600, the interval is 600 and the click goes
        // through.
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            fragment.startActivity(RankActivity::class.java)
        }
    }
}
