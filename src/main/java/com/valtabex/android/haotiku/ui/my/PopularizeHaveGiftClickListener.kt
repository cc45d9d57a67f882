/*
 * Opens the referral gift screen from the fragment's host activity, ignoring a tap made within 500
 * ms of the stored click time.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.popularize.PopularizeHaveGiftActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class PopularizeHaveGiftClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        // If the fragment is detached, activity is null and no screen opens.
        fragment.activity?.startActivity<PopularizeHaveGiftActivity>()
    }
}
