/*
 * Adds the answer alert's one positive button, handled by PositiveButtonHandler; tapping it closes
 * the dialog.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal object AnalysisDialogBuilder : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(it: AlertBuilder<out DialogInterface>) {
        it.positiveButton("确定", PositiveButtonHandler)
    }
}
