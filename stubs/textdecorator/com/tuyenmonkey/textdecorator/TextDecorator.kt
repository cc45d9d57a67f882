// Stand-in for TextDecorator (com.tuyenmonkey:text-decorator): spans applied to a TextView.
package com.tuyenmonkey.textdecorator

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener

class TextDecorator private constructor(private val textView: TextView, private val content: String) {
    private val spannable = SpannableString(content)

    companion object {
        @JvmStatic
        fun decorate(textView: TextView, content: String): TextDecorator = TextDecorator(textView, content)
    }

    private fun ranges(texts: Array<out String>): List<IntRange> = texts.filter { it.isNotEmpty() }.flatMap { t ->
        generateSequence(content.indexOf(t).takeIf { it >= 0 }) { prev -> content.indexOf(t, prev + t.length).takeIf { it >= 0 } }
            .map { it until it + t.length }.toList()
    }

    /**
     * Positions are clamped to the content and an empty range is dropped without a span, so a bad
     * start or end is silently ignored here, whereas the library's range methods throw an
     * IndexOutOfBoundsException for a negative start, an end past the text, or a start after the
     * end.
     */
    private fun span(what: () -> Any, start: Int, end: Int) {
        val s = start.coerceIn(0, content.length)
        val e = end.coerceIn(s, content.length)
        if (e > s) spannable.setSpan(what(), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setTextColor(colorRes: Int, vararg texts: String): TextDecorator {
        val color = ContextCompat.getColor(textView.context, colorRes)
        ranges(texts).forEach { span({ ForegroundColorSpan(color) }, it.first, it.last + 1) }
        return this
    }

    fun setTextColor(colorRes: Int, start: Int, end: Int): TextDecorator {
        val color = ContextCompat.getColor(textView.context, colorRes)
        span({ ForegroundColorSpan(color) }, start, end)
        return this
    }

    fun strikethrough(vararg texts: String): TextDecorator {
        ranges(texts).forEach { span({ StrikethroughSpan() }, it.first, it.last + 1) }
        return this
    }

    fun makeTextClickable(listener: OnTextClickListener, underlineText: Boolean, vararg texts: String): TextDecorator {
        ranges(texts).forEach { r ->
            val clicked = content.substring(r.first, r.last + 1)
            span({
                object : ClickableSpan() {
                    override fun onClick(widget: View) = listener.onClick(widget, clicked)
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = underlineText
                    }
                }
            }, r.first, r.last + 1)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return this
    }

    fun build() {
        textView.text = spannable
    }
}
