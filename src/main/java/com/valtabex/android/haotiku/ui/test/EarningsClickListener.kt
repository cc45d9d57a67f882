/*
 * Opens the earnings screen on a click, skipping taps within 500 ms of the last one. Unlike the
 * other click listeners here, it makes no login check.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

/**
 * @description:我的收益点击
 */
class EarningsClickListener(
    private val lastClick: Ref.LongRef,
    private val fragment: TestFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {

        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (diff < 500) return

        // Nothing opens when the fragment is detached, because activity is then null.
        fragment.activity?.startActivity<MyEarningsActivity>()

    }
}
