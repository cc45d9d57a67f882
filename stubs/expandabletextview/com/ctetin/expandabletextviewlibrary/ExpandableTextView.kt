// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary): collapses long content to N lines with a 展开/收起 toggle.
package com.ctetin.expandabletextviewlibrary

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class ExpandableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    private var content: CharSequence = ""
    private var expanded = false
    /**
     * The collapsed line count comes from android:maxLines here, defaulting to 4, while the
     * library reads its own ep_max_line attribute instead.
     */
    private val collapsedLines = maxLines.takeIf { it in 1 until Int.MAX_VALUE } ?: 4
    private val toggleColor = Color.rgb(0x3F, 0x8C, 0xFF)

    init {
        maxLines = Int.MAX_VALUE
        content = text ?: ""
    }

    fun setContent(content: String?) {
        this.content = content ?: ""
        expanded = false
        update()
    }

    private fun update() {
        val w = width - compoundPaddingLeft - compoundPaddingRight
        if (w <= 0) {
            text = content
            return
        }
        val layout = StaticLayout.Builder.obtain(content, 0, content.length, paint, w)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .build()
        if (layout.lineCount <= collapsedLines) {
            text = content
            return
        }
        text = if (expanded) {
            SpannableStringBuilder(content).append("  ").append(toggle("收起"))
        } else {
            val lineStart = layout.getLineStart(collapsedLines - 1)
            var cut = layout.getLineEnd(collapsedLines - 1)
            val room = w - paint.measureText("… 展开")
            while (cut > lineStart && (content[cut - 1] == '\n' || paint.measureText(content, lineStart, cut) > room)) cut--
            SpannableStringBuilder(content.subSequence(0, cut)).append("… ").append(toggle("展开"))
        }
    }

    private fun toggle(label: String): CharSequence = SpannableString(label).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                expanded = !expanded
                update()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = toggleColor
                ds.isUnderlineText = false
            }
        }, 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) post { update() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val t = text
        val l = layout
        if (t is Spanned && l != null) {
            val x = event.x - totalPaddingLeft + scrollX
            val y = event.y - totalPaddingTop + scrollY
            val line = l.getLineForVertical(y.toInt())
            val offset = l.getOffsetForHorizontal(line, x)
            val spans = t.getSpans(offset, offset, ClickableSpan::class.java)
            if (spans.isNotEmpty() && x >= l.getLineLeft(line) && x <= l.getLineRight(line)) {
                if (event.actionMasked == MotionEvent.ACTION_UP) spans[0].onClick(this)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
