/*
 * Guards the important-content screen with three checks in order: a 500 ms tap filter, then login,
 * then VIP status. Logged-in users without VIP get the fragment's VIP hint dialog.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class ImportantClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else if (!App.loginEntity!!.user.vip) {
            fragment.showVipHintDialog()
        } else {
            fragment.startActivity(ImportantActivity::class.java)
        }
    }

}
