/*
 * Writes the given hint text into the layer's hint TextView each time the layer is shown;
 * dismissal needs no handling.
 */
package com.valtabex.android.haotiku.ui.my

import android.widget.TextView

import com.valtabex.android.haotiku.R

import per.goweii.anylayer.Layer

class VipHintLayerListener(private val hintStr: String) : Layer.OnVisibleChangeListener {
    override fun onShow(layer: Layer) {
        val hintView = layer.getView<TextView>(R.id.hint)
        hintView.text = hintStr
    }

    override fun onDismiss(layer: Layer) {

    }
}
