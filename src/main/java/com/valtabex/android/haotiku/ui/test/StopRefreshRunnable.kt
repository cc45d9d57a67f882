/*
 * Runnable that hides a SwipeRefreshLayout's spinner, so that the stop can be posted to run later.
 */
package com.valtabex.android.haotiku.ui.test

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class StopRefreshRunnable(private val layout: SwipeRefreshLayout) : Runnable {
    override fun run() {
        layout.isRefreshing = false
    }
}
