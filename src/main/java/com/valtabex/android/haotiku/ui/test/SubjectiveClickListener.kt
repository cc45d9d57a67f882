/*
 * Opens SubjectiveActivity on a debounced tap from the test fragment, or LoginActivity with a
 * toast when Constant.IS_LOGIN is false.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.subjective.SubjectiveActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SubjectiveClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    /**
     * 主观题
     */
    override fun onClick(view: View) {
        // Taps less than 500 ms after the previous one are ignored; the timestamp is refreshed
        // first, so even an ignored tap restarts the window.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        // The login check comes after the debounce, so a dropped tap shows no toast either.
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // Started through Anko on the host activity with no extras, rather than through the
        // fragment as the login page is.
        fragment.activity!!.startActivity<SubjectiveActivity>()
    }
}
