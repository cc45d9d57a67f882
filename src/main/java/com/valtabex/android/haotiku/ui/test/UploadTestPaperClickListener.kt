/*
 * Opens the upload test paper screen for logged-in users through Anko's startActivity, after the
 * 500 ms tap filter and login check.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.upload.UploadTestPaperActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class UploadTestPaperClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            // This is called through ?., so nothing opens if the fragment is no longer attached to
            // an activity. The screen is started with no extras.
            fragment.activity?.startActivity<UploadTestPaperActivity>()
        }
    }

}
