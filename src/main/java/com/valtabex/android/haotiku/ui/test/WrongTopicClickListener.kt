/*
 * Opens wrong-answer practice for a logged-in user, or shows a toast and the login screen
 * otherwise. Taps within 500 ms of the last one do nothing.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.wrong.WrongTopicActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * @description:登录状态下的错题练习点击
 */
class WrongTopicClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // The time is saved before this check, so a dropped tap still restarts the 500 ms window
        // for every listener that shares this Ref.
        if (diff < 500) return
       if (!Constant.IS_LOGIN){
           fragment.activity?.toast("请先登录")
           fragment.startActivity(LoginActivity::class.java)
       }else{
           fragment.startActivity(WrongTopicActivity::class.java)

       }
    }
}
