package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import per.goweii.anylayer.Layer

/**
 * 隐藏
 */
class ExitHintDismissListener : Layer.OnClickListener {

    /**
     * Closes the layer whatever view was clicked; v is ignored.
     */
    override fun onClick(layer: Layer, v: View) {
        layer.dismiss()
    }
}
