/*
 * Launches the sign-in screen through the fragment when the tap comes at least 500 ms after the
 * stored click time.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.test.sign.SignActivity
import kotlin.jvm.internal.Ref

class SignClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            // A dropped tap still moves the stamp forward.
            return
        }
        fragment.startActivity(SignActivity::class.java)

    }
}
