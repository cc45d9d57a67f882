/*
 * Launches the course list screen through the fragment once the gap since the last recorded click
 * reaches 500 ms; quicker taps only refresh the stamp.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.test.course.MyCourseActivity
import kotlin.jvm.internal.Ref

class MyCourseClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        //我的课程
        fragment.startActivity(MyCourseActivity::class.java)
    }
}
