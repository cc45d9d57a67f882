/*
 * Opens chapter practice on a click, or shows a toast and the login screen when no user is logged
 * in. A tap within 500 ms of the previous one does nothing.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.chapter.ChapterPracticeActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * @description: 科目章节点击事件
 */
class ChapterPracticeClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // The timestamp is reset even when a tap is dropped: after a tap at 0 ms, taps at 300 and
        // 600 ms are both ignored. Listeners built with the same Ref share one timer.
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        }else{
            fragment.startActivity(ChapterPracticeActivity::class.java)
        }
    }

}
