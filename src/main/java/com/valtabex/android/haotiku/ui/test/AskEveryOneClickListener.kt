/*
 * Opens AskEveryOneActivity from the test fragment. lastClick is handed in, so listeners built
 * with the same Ref.LongRef share one debounce window.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.haotiku.ui.test.answer.AskEveryOneActivity
import kotlin.jvm.internal.Ref

class AskEveryOneClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only the 500 ms debounce guards this one; unlike its siblings it needs no login.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // For example, with taps at 1000 ms and 1300 ms, the second tap sees an interval of 300
        // and returns.
        if (interval < 500) return
        fragment.startActivity(AskEveryOneActivity::class.java)
    }
}
