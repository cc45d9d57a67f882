/*
 * Opens AskQuestionsActivity from MyFragment on click, unless the click comes under 500 ms after
 * the one recorded in lastClick.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.ask.AskQuestionsActivity
import kotlin.jvm.internal.Ref

class AskQuestionsClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: MyFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Measured before lastClick is overwritten; a click at 1200 after one at 900 gives 300 and
        // is dropped.
        val millis = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (millis < 500) {
            return
        }
        fragment.startActivity(AskQuestionsActivity::class.java)
    }
}
