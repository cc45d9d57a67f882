// Stand-in for WheelView (com.contrarywind.view): a wheel picker built on android.widget.NumberPicker.
package com.contrarywind.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.contrarywind.adapter.WheelAdapter

/**
 * Wraps a NumberPicker rather than drawing its own wheel; setting adapter relabels the rows from
 * getItem strings and selects row 0, and an empty adapter shows one blank row.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val picker = NumberPicker(context)
    private var cyclic = true
    internal var onItemSelected: ((Int) -> Unit)? = null

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            refresh()
        }

    var currentItem: Int
        get() = if ((adapter?.getItemsCount() ?: 0) == 0) 0 else picker.value
        set(value) {
            picker.value = value.coerceIn(picker.minValue, picker.maxValue)
        }

    init {
        picker.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        addView(picker, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        picker.setOnValueChangedListener { _, _, value -> onItemSelected?.invoke(value) }
        refresh()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        picker.wrapSelectorWheel = cyclic
    }

    private fun refresh() {
        val a = adapter
        val n = a?.getItemsCount() ?: 0
        val labels = if (a == null || n == 0) arrayOf("") else Array(n) { a.getItem(it)?.toString() ?: "" }
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = labels.size - 1
        picker.displayedValues = labels
        picker.value = 0
        picker.wrapSelectorWheel = cyclic
    }
}
