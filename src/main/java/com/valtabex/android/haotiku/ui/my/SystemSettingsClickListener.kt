/*
 * Launches the system settings screen through the fragment, dropping any tap that arrives within
 * 500 ms of the last recorded click.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.my.setting.SystemSettingsActivity
import kotlin.jvm.internal.Ref

class SystemSettingsClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        // Reached only when the interval is 500 ms or more.
        fragment.startActivity(SystemSettingsActivity::class.java)
    }
}
