/*
 * Opens live classes for logged-in VIP users. Logged-in users without VIP get the VIP hint dialog,
 * and logged-out users get a toast and the login screen. Taps within 500 ms of the last one are
 * ignored.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.teacher.TopTeacherActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * @description: 登录状态下的名师直播VIP可点击
 */
class TopTeacherClickListener (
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
            // Requires App.loginEntity to be set whenever IS_LOGIN is true, because the !! throws
            // if it is null.
            if (!App.loginEntity!!.user.vip){
                fragment.showVipHintDialog()
            }else{
                fragment.startActivity(TopTeacherActivity::class.java)
            }
        }
    }
}
