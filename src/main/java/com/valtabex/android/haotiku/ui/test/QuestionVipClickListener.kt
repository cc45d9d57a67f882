/*
 * Opens QuestionActivity with "source" set to 9, but only for logged-in VIP users. Logged-out
 * users go to login and non-VIP users get the fragment's VIP hint dialog, all after the 500 ms tap
 * filter.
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

class QuestionVipClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else if (!App.loginEntity!!.user.vip) {
            fragment.showVipHintDialog()
        }else{
            fragment.activity!!.startActivity<QuestionActivity>("source" to 9)
        }
    }

}
