/*
 * Debounces the back button: a click reaches the activity's back handling only if 500 ms have
 * passed since the previous click.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import kotlin.jvm.internal.Ref

class BackClickListener(
        private val lastClick: Ref.LongRef,
        private val activity: QuestionActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val curClick = System.currentTimeMillis()
        val between = curClick - lastClick.element
        // This is stored before the check, so ignored taps also restart the 500 ms window.
        lastClick.element = System.currentTimeMillis()
        if (between < 500) {
            return
        }
        activity.onBackPressed()
    }
}
