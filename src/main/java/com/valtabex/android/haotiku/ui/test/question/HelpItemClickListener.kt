/*
 * On click, starts the web page screen with a fixed title and App.HELP as its content, reaching
 * the activity through outer.outer.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.haotiku.App
import org.jetbrains.anko.startActivity

/**
 * 帮助
 */
class HelpItemClickListener(
        private val outer: TopMenuVisibleListener
) : View.OnClickListener {

    override fun onClick(v: View?) {
        outer.outer.activity.startActivity<WebActivity>(
                "title" to "帮助中心"
                , "content" to App.HELP
        )
    }
}
