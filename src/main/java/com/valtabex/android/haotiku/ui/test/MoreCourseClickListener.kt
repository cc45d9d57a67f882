/*
 * Opens CourseActivity from the test fragment on a debounced tap, or LoginActivity with a toast
 * when Constant.IS_LOGIN is false.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.course.CourseActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * 点击课程测评，进入课程测评主界面
 */
class MoreCourseClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {


    override fun onClick(view: View) {
        // A tap under 500 ms after the previous tap returns early, and still moves the stamp.
        val interval = System.currentTimeMillis() - lastClick.element
        // Because the stamp moves before the check, taps every 400 ms after an accepted one keep
        // being dropped, since each measures 400 from the tap before.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
            return
        }
        // Reached only when Constant.IS_LOGIN is true.
        fragment.startActivity(CourseActivity::class.java)
    }
}
