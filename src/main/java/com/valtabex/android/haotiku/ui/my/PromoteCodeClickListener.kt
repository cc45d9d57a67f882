/*
 * Launches the promotion code screen through the fragment when at least 500 ms separate this tap
 * from the previously recorded click.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.popularize.PromoteCodeActivity
import kotlin.jvm.internal.Ref

class PromoteCodeClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            // An early tap still updated the stamp above before returning here.
            return
        }
        //推广码
        fragment.startActivity(PromoteCodeActivity::class.java)
    }
}
