/*
 * Shows the installed app's version name in a text view, read from the package manager for this
 * app's own package, under an action bar with a fixed title.
 */
package com.valtabex.android.haotiku.ui.my.setting.abouts

import android.os.Bundle
import android.widget.TextView

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R

class AboutUsActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setActionBarTitle("关于我们")
        val pm = this.packageManager
        // Flags of 0 ask for only the basic package fields, which include versionName.
        val pi =
            pm.getPackageInfo(
                this.packageName,
                0
            )
        findViewById<TextView>(R.id.tv_current_version).text =
            pi.versionName
    }
}
