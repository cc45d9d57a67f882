/*
 * Serves as an OK-button handler that takes no action when pressed.
 */
package com.valtabex.android.haotiku.ui.my

import android.content.DialogInterface

object ActivityResultAlertOkListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }

}
