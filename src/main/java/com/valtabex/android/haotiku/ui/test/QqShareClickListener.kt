/*
 * On a debounced tap by a logged-in user, builds a share bundle for a web page whose spreadId is
 * the user id. It hands the bundle to the QQ SDK's shareToQQ, with a fresh QqShareListener to
 * report the outcome.
 */
package com.valtabex.android.haotiku.ui.test

import android.os.Bundle
import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.tencent.tauth.Tencent
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class QqShareClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    /**
     * qq分享给好友
     */
    override fun onClick(view: View) {
        // This debounce is shared through lastClick. The stamp is written before the 500 ms test,
        // so even a dropped tap restarts the window.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // Logged-out users get a toast and LoginActivity, and nothing is shared.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // With no loginEntity or user, spreadId becomes the text "null".
        val webUrl = "https://api.question-bank.example/h5/appShare.html?spreadId=${App.loginEntity?.user?.id}"
        // Same bundle as QzoneShareClickListener minus the cflag extra; this is the friend share.
        val bundle = Bundle()
        // The title, summary, image and app name are fixed; only targetUrl depends on the user.
        bundle.putString("title", "答题能赚钱，知识可提现")
        bundle.putString("targetUrl", webUrl)
        bundle.putString(
            "summary",
            "专注教师考试，精选海量题库，注册新用户，惊喜等着您"
        )
        bundle.putString("imageUrl", "https://cdn.question-bank.example/216x216.png")
        bundle.putString("appName", "刷题宝")
        // A new Tencent instance is created on every tap; QqShareListener reports the result as
        // a toast.
        Tencent.createInstance(
            Constant.QQ_APP_ID,
            fragment.activity
        ).shareToQQ(fragment.activity, bundle, QqShareListener(fragment))
    }
}
