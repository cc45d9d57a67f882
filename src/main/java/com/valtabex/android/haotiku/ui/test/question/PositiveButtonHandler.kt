/*
 * Takes no action on the positive button; the dialog still closes.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.content.DialogInterface

internal object PositiveButtonHandler : (DialogInterface) -> Unit {
    override fun invoke( it: DialogInterface) {
    }
}
