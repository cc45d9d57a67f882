/*
 * Shows the scan hint dialog once the search hint is dismissed. It is the third dialog in the
 * guide chain, and its own listener records that the guide has been seen.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.Gravity
import com.valtabex.android.haotiku.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 搜索提示关闭后显示扫码提示
 */
class ScanHintDialogListener(val parent:SearchHintDialogListener) :Layer.OnVisibleChangeListener {

    override fun onDismiss(layer: Layer) {
        // parent.parent is the AreaHintDialogListener. The fragment can only be reached through
        // this chain of parents.
        AnyLayer.dialog(parent.parent.fragment.activity)
            .contentView(R.layout.dialog_scan_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onVisibleChangeListener(ScanHintVisibleListener(this))
            .onClickToDismiss(R.id.container)
            .show()
    }

    override fun onShow(layer: Layer) {
    }
}
