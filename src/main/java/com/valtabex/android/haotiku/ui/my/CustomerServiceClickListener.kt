/*
 * Opens the web preview screen on the user's customer service URL with a fixed title, dropping
 * taps that come under 500 ms after the last recorded click.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class CustomerServiceClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        // For taps at 0, 300 and 700 ms, the second and third see intervals of 300 and 400 and are
        // both dropped.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        //跳转在线客服
        fragment.activity?.startActivity<DocumentWebPreviewActivity>(
            "path" to App.loginEntity?.user?.customerServiceUrl.toString(),
            "title" to "在线客服"
        )
    }
}
