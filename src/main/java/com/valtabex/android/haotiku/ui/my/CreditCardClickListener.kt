/*
 * Opens the credit card screen from the My fragment's activity, passing the logged-in user's
 * credit card URL as "url", unless the tap follows the last recorded click by under 500 ms.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.my.creditcard.CreditCardActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class CreditCardClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        // The time is stored before the check, so each dropped tap also restarts the 500 ms
        // window.
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }
        //跳转信用卡
        fragment.activity?.startActivity<CreditCardActivity>("url" to App.loginEntity?.user?.creditCardUrl.toString())

    }
}
