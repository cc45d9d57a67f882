/*
 * Opens the collected questions screen on click. Taps within 500 ms of the previous one are
 * filtered out, and logged-out users are sent to login.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.collection.CollectionQuestionActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class CollectionClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // Login is checked only after the tap filter, so a rejected double tap never shows the
        // toast twice.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        }else{
            fragment.startActivity(CollectionQuestionActivity::class.java)
        }
    }

}
