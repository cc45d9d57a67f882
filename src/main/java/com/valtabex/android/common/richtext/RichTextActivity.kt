/*
 * Shows the title and the HTML body passed in the launching intent's "title" and "content" extras,
 * with the body rendered by RichTextView.
 */
package com.valtabex.android.common.richtext

import android.os.Bundle
import com.valtabex.android.common.R
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView

class RichTextActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rich_text)
        var title = intent.getStringExtra("title")
        setActionBarTitle(title)
        loge("富文本 -> " + intent.getStringExtra("content"))
        // A missing "content" extra hands null to setHtml.
        findViewById<RichTextView>(R.id.richText).setHtml(intent.getStringExtra("content"))
    }

}
