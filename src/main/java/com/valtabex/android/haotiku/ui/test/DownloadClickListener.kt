/*
 * Opens the offline download centre for a logged-in user, or shows a toast and the login screen
 * otherwise. Taps closer than 500 ms to the last one are discarded.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.download.DownloadCenterActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * @description: 登录状态下的离线下载
 */
class DownloadClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        // This is stored before the 500 ms check, so a burst of rapid taps keeps pushing the
        // window forward. Any listener holding the same Ref shares this value.
        lastClick.element = System.currentTimeMillis()
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)

        }else{
            fragment.startActivity(DownloadCenterActivity::class.java)
        }
    }
}
