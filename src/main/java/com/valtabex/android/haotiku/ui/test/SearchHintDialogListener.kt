/*
 * Shows the search hint dialog after the area hint is dismissed. Its listener then chains on to
 * the scan hint.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.Gravity
import com.valtabex.android.haotiku.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 地区提示关闭后显示搜索提示
 */
class SearchHintDialogListener(val parent:AreaHintDialogListener) :Layer.OnVisibleChangeListener {

    override fun onDismiss(layer: Layer) {
        // parent is the AreaHintDialogListener. The fragment's activity hosts each dialog in the
        // chain.
        AnyLayer.dialog(parent.fragment.activity)
            .contentView(R.layout.dialog_search_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onVisibleChangeListener(ScanHintDialogListener(this))
            .onClickToDismiss(R.id.container)
            .show()
    }

    override fun onShow(layer: Layer) {
    }
}
