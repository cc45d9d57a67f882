/*
 * On a debounced tap by a logged-in user, shares the app's fixed title, summary and image through
 * shareWxMessage on the fragment's activity. The link carries the user id as spreadId, and the
 * share uses the fragment's iwxapi.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class WxCircleShareClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Taps within 500 ms of the last are dropped.
        val interval = System.currentTimeMillis() - lastClick.element
        // The stamp is written before the check, so a dropped tap also restarts the window.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // Logged-out users are sent to LoginActivity with a toast, and nothing is shared.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // Same content and link as WxShareClickListener; only the last argument, 1, differs. The ?.
        // skips sharing when the fragment has no activity.
        fragment.activity?.shareWxMessage(
            fragment.iwxapi,
            "答题能赚钱，知识可提现",
            "专注教师考试，精选海量题库，注册新用户，惊喜等着您",
            "https://cdn.question-bank.example/216x216.png",
            "https://api.question-bank.example/h5/appShare.html?spreadId=${App.loginEntity?.user?.id}",
            1
        )
    }
}
