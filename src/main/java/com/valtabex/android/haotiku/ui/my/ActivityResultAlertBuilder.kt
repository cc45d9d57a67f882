/*
 * Adds a single OK button with the platform's standard label to an Anko alert, handled by
 * ActivityResultAlertOkListener.
 */
package com.valtabex.android.haotiku.ui.my

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ActivityResultAlertBuilder : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.positiveButton(android.R.string.ok, ActivityResultAlertOkListener)
    }

}
