/*
 * Fills the hint dialog's two text views and its button label from the constructor strings. The
 * button itself closes the dialog.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.widget.TextView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.haotiku.R
import per.goweii.anylayer.Layer

/**
 * 提示弹窗的数据填充
 */
class HintDialogDataBinder(private val hintStr1:String, private val hintStr2:String, private val buttonText:String): Layer.DataBinder
{
    override fun bindData(layer: Layer)
    {
        layer.getView<TextView>(R.id.hint1).text = hintStr1
        layer.getView<TextView>(R.id.hint2).text = hintStr2
        layer.getView<ShapeTextView>(R.id.button).text = buttonText
        // This handler dismisses the layer on its own, so no Layer.OnClickListener is needed for
        // the button.
        layer.getView<ShapeTextView>(R.id.button).setOnClickListener {
            layer.dismiss()
        }
    }
}
