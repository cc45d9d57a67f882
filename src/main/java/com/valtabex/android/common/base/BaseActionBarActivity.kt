/*
 * Wraps each activity's content in a shared layout with a custom action bar. In onCreate, the
 * theme is applied first, then the base layout is set, then the back button is wired. Later
 * setContentView calls from subclasses inflate into container_layout instead of replacing the base
 * layout, so subclasses must call them after super.onCreate. The right-side helpers put text or an
 * icon in the bar and attach a listener that ignores clicks within 500 ms of the previous one.
 * setRight1OnClickListener and setRight2OnClickListener toggle which of the text and the icon is
 * visible.
 */
package com.valtabex.android.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.valtabex.android.common.R
import com.valtabex.android.common.closeSoftKeyInput

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

/**
 * 封装自定义ActionBar
 */
open class BaseActionBarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it governs the window and every view
        // inflated afterwards.
        setTheme(R.style.CommonAppTheme)
        super.onCreate(savedInstanceState)
        // This calls super because the override below would try to add the base layout into
        // container_layout, which does not exist until this layout is set.
        super.setContentView(R.layout.activity_base_action_bar)
        initActionBar()
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null parent means the layout params of the XML root are not applied;
        // the view then gets the container's default params.
        val view = LayoutInflater.from(this).inflate(layoutResID,null)
        findViewById<FrameLayout>(R.id.container_layout).addView(view)
    }
    private fun initActionBar() {
        setStatusBarDarkMode()
        // Each listener captures its own lastClick. The first click always passes because
        // lastClick is 0. Clicks at 700 and 1000 give an interval of 300, so the second is
        // ignored, yet lastClick still moves to 1000; a run of clicks each under 500 ms apart
        // keeps being ignored.
        var lastClick = 0L
        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            // 500ms 内的重复点击忽略
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                closeSoftKeyInput()
                onBackPressed()
            }
        }
    }

    protected fun setActionBarTitle(title: String){
        findViewById<TextView>(R.id.action_bar_title).text = title
    }
    protected fun setConfirmButtonOnClickListener(text:String, listener: () -> Unit){
        findViewById<TextView>(R.id.rightText).text = text
        var lastClick = 0L
        findViewById<TextView>(R.id.rightText).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                listener()
            }
        }
    }

    protected fun setConfirmButtonOnClickListener(text:String, textColor:Int,  listener: () -> Unit){
        findViewById<TextView>(R.id.rightText).text = text
        // textColor is a color resource id resolved through resources, not a raw color value.
        findViewById<TextView>(R.id.rightText).textColor = resources.getColor(textColor)
        var lastClick = 0L
        findViewById<TextView>(R.id.rightText).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                listener()
            }
        }
    }

    protected fun setConfirmButtonOnClickListener(iconRes:Int, listener: () -> Unit){
        findViewById<ImageView>(R.id.rightIcon).backgroundResource = iconRes
        var lastClick = 0L
        // The listener sits on rightLayout rather than on the icon, so the whole frame is the
        // click target.
        findViewById<FrameLayout>(R.id.rightLayout).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                listener()
            }
        }
    }

    protected fun setRight1OnClickListener(iconRes:Int, listener: () -> Unit){
        findViewById<ImageView>(R.id.rightIcon).backgroundResource = iconRes
        var lastClick = 0L
        findViewById<FrameLayout>(R.id.rightLayout).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                listener()
                // After an accepted click, the bar switches from icon mode to text mode.
                findViewById<TextView>(R.id.rightText).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.rightLayout).visibility = View.GONE
            }
        }
        // Runs at setup, so only the icon shows until the first accepted click.
        findViewById<TextView>(R.id.rightText).visibility = View.GONE

    }

    protected fun setRight2OnClickListener(text:String, textColor:Int, listener: () -> Unit){
        findViewById<TextView>(R.id.rightText).text = text
        findViewById<TextView>(R.id.rightText).textColor = resources.getColor(textColor)
        var lastClick = 0L
        findViewById<TextView>(R.id.rightText).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval >= 500) {
                listener()
                // This is the counterpart to setRight1OnClickListener: the text hides and the icon
                // frame shows. Unlike that method, it sets no initial visibility.
                findViewById<TextView>(R.id.rightText).visibility = View.GONE
                findViewById<FrameLayout>(R.id.rightLayout).visibility = View.VISIBLE
            }
        }
    }
}
