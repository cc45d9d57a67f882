/*
 * Shows the registration layout and closes the screen when the back area is tapped, ignoring taps
 * that come too close together.
 */
package com.valtabex.android.haotiku.ui.account.register

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.R

class RegisterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val backLayout: FrameLayout = findViewById(R.id.backLayout)
        backLayout.setOnClickListener(object : View.OnClickListener {
            // Starts at 0, so the first tap's gap equals the current clock time and passes the
            // check.
            private var lastClick = 0L
            override fun onClick(v: View?) {
                // Ignore clicks that come within 500 ms of the previous one
                val timeDuration = System.currentTimeMillis() - lastClick
                // Updated even for ignored taps, so taps that keep arriving under 500 ms apart
                // stay ignored.
                lastClick = System.currentTimeMillis()
                if (timeDuration < 500) {
                    return
                }
                finish()
            }
        })
    }
}
