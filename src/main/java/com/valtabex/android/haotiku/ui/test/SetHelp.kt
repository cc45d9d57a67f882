/*
 * Stores the received help text in App.HELP, replacing any previous value.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App

object SetHelp : (String) -> Unit {
    override fun invoke(s: String) {
        App.HELP = s
    }
}
