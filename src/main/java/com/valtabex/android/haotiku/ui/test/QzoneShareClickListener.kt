/*
 * On a debounced tap by a logged-in user, builds the same share bundle as QqShareClickListener
 * plus cflag 1 and passes it to the QQ SDK's shareToQQ. A QzoneShareListener reports the outcome
 * as toasts. The SDK instance is created on each tap from Constant.QQ_APP_ID and the fragment's
 * activity.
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

class QzoneShareClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    /**
     * qq分享到空间
     */
    override fun onClick(view: View) {
        // Taps within 500 ms are dropped, and each tap resets the stamp.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // A missing loginEntity or user makes spreadId the text "null".
        val webUrl = "https://api.question-bank.example/h5/appShare.html?spreadId=${App.loginEntity?.user?.id}"
        // The title, summary, image and app name are fixed, and targetUrl carries the spreadId
        // built above.
        val bundle = Bundle()
        bundle.putString("title", "答题能赚钱，知识可提现")
        bundle.putString("targetUrl", webUrl)
        bundle.putString(
            "summary",
            "专注教师考试，精选海量题库，注册新用户，惊喜等着您"
        )
        bundle.putString("imageUrl", "https://cdn.question-bank.example/216x216.png")
        bundle.putString("appName", "刷题宝")
        // cflag 1 is the only bundle difference from QqShareClickListener; it and
        // QzoneShareListener mark this as the QQ space share.
        bundle.putInt("cflag", 1)
        // The activity used both to create the SDK instance and to share is read again from the
        // fragment at tap time.
        Tencent.createInstance(
            Constant.QQ_APP_ID,
            fragment.activity
        ).shareToQQ(fragment.activity, bundle, QzoneShareListener(fragment))
    }
}
