/*
 * Opens QuestionActivity for logged-in users from two listeners that differ only in the "source"
 * extra they pass: 5 for the general listener and 13 for the discuss one. Both apply the 500 ms
 * tap filter and redirect logged-out users to login.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class QuestionClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            // Anko's startActivity builds the intent from the pairs, so QuestionActivity receives
            // "source" as an Int extra.
            fragment.activity!!.startActivity<QuestionActivity>("source" to 5)
        }
    }

}

/**
 * @description:登录状态下问答点击
 */
class DiscussQuestionClickListener (
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        // Any tap, dropped or not, restarts the 500 ms window.
        lastClick.element = System.currentTimeMillis()
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)

        }else{

            // This is the same launch as above but with source 13.
            fragment.activity!!.startActivity<QuestionActivity>("source" to 13)

        }
    }
}
