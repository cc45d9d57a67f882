/*
 * Opens MyVideoActivity through the fragment's host activity on click, ignoring clicks under 500
 * ms after the previous one.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.video.MyVideoActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class MyVideoClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: MyFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val millis = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (millis < 500) {
            return
        }
        // Does nothing when the fragment has no host activity, since activity is then null.
        fragment.activity?.startActivity<MyVideoActivity>()
    }
}
