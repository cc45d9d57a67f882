/*
 * Opens the VIP customer service web page for logged-in VIP users. Logged-in users without VIP see
 * the VIP hint, and logged-out users get a toast and the login screen. Taps within 500 ms of the
 * last one are dropped.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast
import org.jetbrains.anko.startActivity

/**
 * @description:登录状态下的会员客服点击,vip客户才可点击
 */
class VipServiceClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (diff < 500) return
        if (!Constant.IS_LOGIN){
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)

        }else{

            // The ?. chain gives null when the entity or user is missing, and null == true is
            // false, so that case also shows the VIP hint.
            if (App.loginEntity?.user?.vip == true){
                // The URL and a fixed title go in as intent extras under the keys path and title.
                // toString() on a null URL passes the text "null".
                fragment.activity?.startActivity<DocumentWebPreviewActivity>(
                    "path" to App.loginEntity?.user?.customerServiceUrl.toString(),
                    "title" to "VIP客服"
                )
            }else{
                fragment.showVipHintDialog()
            }
        }
    }
}
