/*
 * Gives an Anko alert builder one positive button labelled with the platform OK string and an
 * empty click handler.
 */
package com.valtabex.android.haotiku.ui.test

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object AlertDialogSetup : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.positiveButton(android.R.string.ok) {

        }
    }
}
