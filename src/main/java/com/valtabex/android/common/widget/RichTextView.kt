/*
 * Shows HTML as styled text with links that can be tapped.
 */
package com.valtabex.android.common.widget

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 显示 HTML 富文本
 */
class RichTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setHtml(html: String?) {
        // null becomes empty text; FROM_HTML_MODE_LEGACY needs API 24.
        text = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        // The link movement method is what makes the links respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
