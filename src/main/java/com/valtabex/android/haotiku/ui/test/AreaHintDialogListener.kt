/*
 * Shows the area hint dialog when the layer it listens to is dismissed. It starts a chain: each
 * dialog's listener opens the next hint, first search and then scan, when that dialog closes.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.Gravity
import com.valtabex.android.haotiku.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 上一个提示关闭后显示地区提示
 */
class AreaHintDialogListener(val fragment: TestFragment) : Layer.OnVisibleChangeListener{

    override fun onDismiss(layer: Layer) {
        // Tapping the container view closes this dialog, and that dismissal is what moves the
        // chain on to the search hint.
        AnyLayer.dialog(fragment.activity)
            .contentView(R.layout.dialog_area_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onVisibleChangeListener(SearchHintDialogListener(this))
            .onClickToDismiss(R.id.container)
            .show()
    }

    override fun onShow(layer: Layer) {
    }
}
