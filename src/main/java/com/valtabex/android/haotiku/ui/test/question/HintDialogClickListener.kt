/*
 * Dismisses the layer whose view was clicked. A null layer does nothing.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import per.goweii.anylayer.Layer

/**
 * 提示弹窗的点击事件
 */
class HintDialogClickListener(): Layer.OnClickListener
{
    override fun onClick(layer: Layer?, view: View?)
    {
        layer?.dismiss()
    }
}
