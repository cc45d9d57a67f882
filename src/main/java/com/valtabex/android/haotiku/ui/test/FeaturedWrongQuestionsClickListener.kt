/*
 * A debounced tap from the test fragment sends a logged-out user to LoginActivity with a toast. A
 * logged-in user who is not a member gets the fragment's VIP hint dialog. A member opens
 * QuestionActivity with the extra "source" set to 8.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FeaturedWrongQuestionsClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    /**
     * 非会员弹出会员提示，会员进入做题页
     */
    override fun onClick(view: View) {
        // Same 500 ms debounce: every tap, accepted or not, resets the timestamp.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // Constant.IS_LOGIN gates the rest, so App.loginEntity is only read by taps that have
        // passed this check.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // A null vip flag counts as non-member, so only an explicit true opens the question page.
        if (App.loginEntity!!.user.vip != true) {
            fragment.showVipHintDialog()
        } else {
            // Started through Anko on the host activity rather than through the fragment.
            fragment.activity!!.startActivity<QuestionActivity>("source" to 8)
        }
    }
}
