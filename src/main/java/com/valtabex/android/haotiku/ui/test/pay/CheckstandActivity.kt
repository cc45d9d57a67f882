/*
 * Shows the activity_checkstand layout with a fixed action bar title, set only after the base
 * class's onCreate has run.
 */
package com.valtabex.android.haotiku.ui.test.pay

import android.os.Bundle

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R

class CheckstandActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkstand)
        setActionBarTitle("收银台")
    }
}
