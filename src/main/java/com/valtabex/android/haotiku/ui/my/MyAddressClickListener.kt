/*
 * Launches the address screen through the fragment, unless less than 500 ms has passed since the
 * click time held in the LongRef.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.address.MyAddressActivity
import kotlin.jvm.internal.Ref

class MyAddressClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        // Listeners built with the same LongRef throttle one another through this stamp.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        //我的地址
        fragment.startActivity(MyAddressActivity::class.java)
    }
}
