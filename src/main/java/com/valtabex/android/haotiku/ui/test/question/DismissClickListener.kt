/*
 * Closes whichever layer reports the click; stateless, so one instance serves every layer.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View

import per.goweii.anylayer.Layer

internal object DismissClickListener : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        layer.dismiss()
    }

}
