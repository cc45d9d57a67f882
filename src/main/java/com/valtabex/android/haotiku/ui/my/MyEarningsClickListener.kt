/*
 * Opens the earnings screen from the fragment's host activity after the usual 500 ms throttle on
 * the shared click time.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class MyEarningsClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        // With no host activity, the ?. call launches nothing.
        fragment.activity?.startActivity<MyEarningsActivity>()
    }
}
