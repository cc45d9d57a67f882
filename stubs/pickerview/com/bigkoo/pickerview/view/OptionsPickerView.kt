// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a bottom dialog of up to three linked wheels.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.contrarywind.view.WheelView

class OptionsPickerView<T> internal constructor(
    private val context: Context,
    private val listener: OnOptionsSelectListener?,
    private val style: Style
) {
    internal class Style {
        var cancelColor = Color.rgb(0x05, 0x7d, 0xff)
        var submitColor = Color.rgb(0x05, 0x7d, 0xff)
        var titleSize = 18
        var subCalSize = 17
        var titleText = ""
    }

    private var items1: List<T> = emptyList()
    private var items2: List<List<T>>? = null
    private var items3: List<List<List<T>>>? = null
    private val selected = IntArray(3)

    fun setPicker(optionsItems: List<T>?) = setPicker(optionsItems, null, null)

    fun setPicker(options1Items: List<T>?, options2Items: List<List<T>>?) = setPicker(options1Items, options2Items, null)

    fun setPicker(options1Items: List<T>?, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        items1 = options1Items ?: emptyList()
        items2 = options2Items
        items3 = options3Items
        selected.fill(0)
    }

    /**
     * Each call builds a new Dialog pinned to the bottom of the window, whereas the library by
     * default attaches its picker view to the activity's decor view.
     */
    fun show() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val sp = TypedValue.COMPLEX_UNIT_SP
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5)) }
        val cancel = TextView(context).apply { text = "取消"; setTextColor(style.cancelColor); setTextSize(sp, style.subCalSize.toFloat()); setPadding(pad, pad, pad, pad) }
        val title = TextView(context).apply { text = style.titleText; gravity = Gravity.CENTER; setTextColor(Color.BLACK); setTextSize(sp, style.titleSize.toFloat()) }
        val submit = TextView(context).apply { text = "确定"; setTextColor(style.submitColor); setTextSize(sp, style.subCalSize.toFloat()); setPadding(pad, pad, pad, pad) }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val row = LinearLayout(context)
        val w1 = WheelView(context)
        val w2 = items2?.let { WheelView(context) }
        val w3 = if (w2 != null && items3 != null) WheelView(context) else null
        listOfNotNull(w1, w2, w3).forEach {
            it.setCyclic(false)
            row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        fun fill3(i: Int, j: Int) {
            w3?.adapter = ArrayWheelAdapter(items3?.getOrNull(i)?.getOrNull(j) ?: emptyList())
        }
        fun fill2(i: Int) {
            w2?.adapter = ArrayWheelAdapter(items2?.getOrNull(i) ?: emptyList())
            fill3(i, 0)
        }
        w1.adapter = ArrayWheelAdapter(items1)
        w1.currentItem = selected[0]
        fill2(w1.currentItem)
        w2?.currentItem = selected[1]
        fill3(w1.currentItem, w2?.currentItem ?: 0)
        w3?.currentItem = selected[2]
        // Picking on the first wheel resets the second and third wheels to their first item,
        // because a new adapter sets the value back to 0; the library keeps the earlier index,
        // clamped to the new list.
        w1.onItemSelected = { fill2(it) }
        w2?.onItemSelected = { fill3(w1.currentItem, it) }

        cancel.setOnClickListener { dialog.dismiss() }
        submit.setOnClickListener { v ->
            selected[0] = w1.currentItem
            selected[1] = w2?.currentItem ?: 0
            selected[2] = w3?.currentItem ?: 0
            dialog.dismiss()
            // Nothing is reported when the first list is empty, whereas the library calls a set
            // listener on every submit.
            if (items1.isNotEmpty()) listener?.onOptionsSelect(selected[0], selected[1], selected[2], v)
        }
        dialog.setContentView(root)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
    }
}
