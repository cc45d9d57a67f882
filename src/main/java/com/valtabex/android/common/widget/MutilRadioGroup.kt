/*
 * Makes RadioButtons nested at any depth exclusive of each other: each click is routed to check,
 * which sets exactly one button and reports its id.
 */
package com.valtabex.android.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * 可多行排列的单选组：子布局里的 RadioButton 互斥
 */
class MutilRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MutilRadioGroup?, checkedId: Int)
    }

    private var listener: OnCheckedChangeListener? = null
    var checkedRadioButtonId = View.NO_ID
        private set

    init {
        orientation = VERTICAL
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    fun check(id: Int) {
        // Checking the current id again does nothing and does not call the listener.
        if (id == checkedRadioButtonId) return
        checkedRadioButtonId = id
        // Every button found is set, so the chosen one is checked and all others are cleared.
        radios(this).forEach { it.isChecked = it.id == id }
        listener?.onCheckedChanged(this, id)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Buttons are wired once, after inflation, so buttons added later are not part of the
        // group. If several are checked in XML the last one wins, and the listener is not told.
        radios(this).forEach { button ->
            if (button.isChecked) checkedRadioButtonId = button.id
            button.setOnClickListener { check(button.id) }
        }
    }

    /**
     * Searches depth-first in child order.
     */
    private fun radios(group: ViewGroup): List<RadioButton> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is RadioButton -> listOf(child)
            is ViewGroup -> radios(child)
            else -> emptyList()
        }
    }
}
