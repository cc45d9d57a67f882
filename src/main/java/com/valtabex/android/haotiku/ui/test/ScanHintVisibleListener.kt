/*
 * When the scan hint closes, marks the guide as shown, both in the App flag and in the fragment's
 * local cache.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import per.goweii.anylayer.Layer

/**
 * 扫码提示关闭后记录已显示过引导提示
 */
class ScanHintVisibleListener(val parent:ScanHintDialogListener) :Layer.OnVisibleChangeListener {
    override fun onDismiss(layer: Layer) {
        App.IS_SHOW_SIGN = true
        // Three parents up is the AreaHintDialogListener that holds the fragment.
        parent.parent.parent.fragment.localCache("show_sign_hint", true)
    }

    override fun onShow(layer: Layer) {
    }

}
