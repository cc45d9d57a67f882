/*
 * Chains a second hint dialog after a first layer closes. Dismissing the first layer opens the
 * answer-sheet hint dialog, and dismissing that one sets App.IS_SHOW_COLLECTION and passes true to
 * localCache under the collection hint key.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.Gravity

import com.valtabex.android.common.localCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.AnswerSheetHintBinder
import com.valtabex.android.haotiku.R

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class AnswerSheetHintListener (private val activity: QuestionActivity) : Layer.OnVisibleChangeListener {

    override fun onShow(layer: Layer) {
    }

    override fun onDismiss(layer: Layer) {

        // A new dialog is built on every dismiss of the layer this listener is attached to.
        AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_answer_sheet_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {

                    }

                    override fun onDismiss(layer: Layer) {
                        // Set only after the second dialog closes, not when it opens.
                        App.IS_SHOW_COLLECTION = true
                        activity.localCache("show_collection_hint",true)

                    }
                })
                .bindData(AnswerSheetHintBinder)
                .onClickToDismiss(com.zaaach.citypicker.R.id.container)
                .show()
    }
}
