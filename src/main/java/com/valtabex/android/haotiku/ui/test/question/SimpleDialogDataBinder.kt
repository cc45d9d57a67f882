/*
 * Two stateless DataBinder objects whose bindData does nothing, since the hint layouts hold fixed
 * text and close on a container tap.
 */
package com.valtabex.android.haotiku

import per.goweii.anylayer.Layer

/**
 * Binder of the one-off hint dialogs (collection hint, wrong-answer hint). Their layouts carry
 * fixed text only, and the whole dialog closes through onClickToDismiss on its container, so there
 * is nothing to fill in: the same as the empty binder of showSimpleDialog.
 */
object SimpleDialogDataBinder : Layer.DataBinder {
    override fun bindData(layer: Layer) {
    }
}

/**
 * Binder of the answer-sheet hint dialog; like SimpleDialogDataBinder, its layout is fixed text
 * that closes on a tap of its container.
 */
object AnswerSheetHintBinder : Layer.DataBinder {
    override fun bindData(layer: Layer) {
    }
}
