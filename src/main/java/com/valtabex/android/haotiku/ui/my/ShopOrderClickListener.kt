/*
 * Opens ShopOrderActivity from MyFragment on click, ignoring clicks under 500 ms after the
 * previous one.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderActivity
import kotlin.jvm.internal.Ref

class ShopOrderClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: MyFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Computed against the last stored time before that time is replaced with now.
        val millis = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (millis < 500) {
            return
        }
        fragment.startActivity(ShopOrderActivity::class.java)
    }
}
