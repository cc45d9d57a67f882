/*
 * Shows text after a run of coloured tag labels. Each non-empty tag is padded with one space on
 * each side and given a background span and a white foreground span, and the content is appended
 * last without colour.
 */
package com.valtabex.android.common.widget.text

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文字前面带标签
 */
class TagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setContentAndTag(content: String, tags: MutableList<String>) {
        val builder = SpannableStringBuilder()
        tags.filter { it.isNotEmpty() }.forEach {
            val start = builder.length
            builder.append(" ").append(it).append(" ")
            // EXCLUSIVE_EXCLUSIVE keeps text appended at the span's edges out of it, so each later
            // tag and the content start uncoloured. For example, tags [A, "", B] produce " A  B "
            // followed by the content.
            builder.setSpan(BackgroundColorSpan(Color.parseColor("#FF6F00")), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(Color.WHITE), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(content)
        text = builder
    }
}
