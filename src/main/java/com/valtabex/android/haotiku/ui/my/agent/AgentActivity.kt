/*
 * Shows the logged-in user's agent page, reading everything from App.loginEntity once in onCreate.
 * Agents see an end-time field and changed button labels, and non-agents have it hidden. Both
 * action buttons show the same alert with the customer-service WeChat contact.
 */
package com.valtabex.android.haotiku.ui.my.agent

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.alert

class AgentActivity :BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent)
        // When loginEntity or its user is null, this block is skipped, so the avatar, phone and
        // endTime keep their layout defaults.
        App.loginEntity?.user?.let {
            val headImage = it.headImage
            headImage.loadImage(findViewById<CircleImageView>(R.id.headImage))
            findViewById<TextView>(R.id.phone).text = it.mobile
            // Only agents get the renewal wording on both buttons, and the buttons keep their
            // layout labels otherwise.
            if (it.agent) {
                findViewById<TextView> (R.id.endTime).visibility=View.VISIBLE
                findViewById<ShapeTextView>(R.id.open).text="立即续费"
                findViewById<ShapeTextView>(R.id.pay).text="微信续费"

            }else {
                findViewById<TextView> (R.id.endTime).visibility=View.GONE
            }
        }
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener { onBackPressed() }
        findViewById<ShapeTextView>(R.id.pay).setOnClickListener {
            alert("请添加微信${App.loginEntity?.user?.agentCustomerService}联系客服处理") {
                positiveButton(android.R.string.yes) { }
            }.show()
        }
        // Same dialog as pay, so the label change above is the only difference between them.
        findViewById<ShapeTextView>(R.id.open).setOnClickListener {
            alert("请添加微信${App.loginEntity?.user?.agentCustomerService}联系客服处理") {
                positiveButton(android.R.string.yes) { }
            }.show()
        }
        // Set outside the let block, so this runs even without a logged-in user.
        findViewById<TextView>(R.id.hint).text = App.loginEntity?.user?.extendTips
    }
}
