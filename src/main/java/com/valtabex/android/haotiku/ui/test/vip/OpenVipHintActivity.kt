package com.valtabex.android.haotiku.ui.test.vip

import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R

/**
 * Static notice screen that only shows its layout and title, with no state.
 */
class OpenVipHintActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip_hint)
        setActionBarTitle("开通须知")
    }
}
