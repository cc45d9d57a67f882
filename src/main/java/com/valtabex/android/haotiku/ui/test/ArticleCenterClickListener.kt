/*
 * Opens the article center on click after dropping taps under 500 ms apart and sending logged-out
 * users to the login screen.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.article.ArticleCenterActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class ArticleCenterClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        // This is updated even for dropped clicks. Taps at 1000, 1300 and 1700 ms give intervals
        // of 300 and 400, so only the first tap goes through.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        }else{
            fragment.startActivity(ArticleCenterActivity::class.java)
        }
    }
}
