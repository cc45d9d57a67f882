/*
 * Opens question search for a logged-in user, or shows a toast and the login screen otherwise. A
 * tap within 500 ms of the previous one is dropped.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.search.SearchTestQuestionsActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast
import org.jetbrains.anko.startActivity

/**
 * @description: 题库点击事件
 */
class SearchClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) :View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // For example, with the last tap at 1000 ms, a tap at 1400 ms gives a diff of 400 and
        // returns early, and the stored time becomes 1400.
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)

        }else{
            fragment.activity?.startActivity<SearchTestQuestionsActivity>()

        }
    }
}
