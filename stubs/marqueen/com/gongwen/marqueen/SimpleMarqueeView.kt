// Stand-in for MarqueeView's SimpleMarqueeView (com.gongwen.marqueen): text items styled from android:textSize/textColor/gravity.
package com.gongwen.marqueen

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

class SimpleMarqueeView<E> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MarqueeView<TextView, E>(context, attrs, defStyleAttr) {

    private var textSize = -1f
    private var textColor: ColorStateList? = null
    private var textGravity = Gravity.START or Gravity.CENTER_VERTICAL

    /**
     * This stub takes text size, color and gravity from android:textSize, android:textColor and
     * android:gravity, and always makes items single-line with an end ellipsis, unlike the
     * library's SimpleMarqueeView, which reads its own smv-prefixed attributes for these.
     */
    init {
        if (attrs != null) {
            val ids = intArrayOf(android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity).sortedArray()
            val a = context.obtainStyledAttributes(attrs, ids)
            textSize = a.getDimension(ids.indexOf(android.R.attr.textSize), -1f)
            textColor = a.getColorStateList(ids.indexOf(android.R.attr.textColor))
            textGravity = a.getInt(ids.indexOf(android.R.attr.gravity), textGravity)
            a.recycle()
        }
    }

    override fun onItemViewCreated(view: TextView) {
        if (textSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textColor?.let { view.setTextColor(it) }
        view.gravity = textGravity
        view.isSingleLine = true
        view.ellipsize = TextUtils.TruncateAt.END
    }
}
