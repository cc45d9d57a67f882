/*
 * Launches the recruitment screen through the fragment, unless under 500 ms has passed since the
 * click time kept in the LongRef.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.recruitment.RecruitmentActivity
import kotlin.jvm.internal.Ref

class RecruitmentClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        // Only reached when the interval is 500 ms or more.
        fragment.startActivity(RecruitmentActivity::class.java)
    }
}
