// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview.builder).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/**
 * Keeps only colours, sizes and title; a null title becomes empty before build.
 */
class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener?) {
    private val style = OptionsPickerView.Style()

    fun setCancelColor(color: Int) = apply { style.cancelColor = color }
    fun setSubmitColor(color: Int) = apply { style.submitColor = color }
    fun setTitleSize(size: Int) = apply { style.titleSize = size }
    fun setSubCalSize(size: Int) = apply { style.subCalSize = size }
    fun setTitleText(text: String?) = apply { style.titleText = text ?: "" }

    fun build(): OptionsPickerView<Any?> = OptionsPickerView(context, listener, style)
}
