package com.valtabex.android.haotiku.ui.test.vip

import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView
import com.valtabex.android.haotiku.R

/**
 * Notice screen: shows the "content" HTML it is started with under a fixed title.
 */
class OpenVipHintActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip_hint)
        setActionBarTitle("开通须知")
        // The notice HTML handed over by OpenVipActivity's "特权须知" link.
        findViewById<RichTextView>(R.id.richText).setHtml(intent.getStringExtra("content"))
    }
}
