/*
 * Plays a single video from the url, title and img extras of the launching intent, using a GSY
 * StandardGSYVideoPlayer. onCreate configures the player, thumbnail and orientation helper, then
 * starts playback. onResume, onPause and onDestroy pass the activity lifecycle on to the player.
 * orientationUtils is created in onCreate and later used by the fullscreen button, back handling
 * and teardown.
 */
package com.valtabex.android.haotiku.ui.test.video

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.utils.SystemBarHelper
import com.valtabex.android.haotiku.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            onBackPressed()
        }
        // Makes the status bar immersive and pads the custom toolbar by the bar's height, with
        // dark status bar icons.
        SystemBarHelper.immersiveStatusBar(this, 0f)
        SystemBarHelper.setHeightAndPadding(this, findViewById<ConstraintLayout>(R.id.toolbar))
        SystemBarHelper.setStatusBarDarkMode(this)
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).setUp(
            intent.getStringExtra("url"),
            true,
            intent.getStringExtra("title")
        )
        // The thumbnail is a new CENTER_CROP ImageView loaded from the img extra and handed to the
        // player.
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImage(intent.getStringExtra("img"), imageView)

        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).thumbImageView = imageView
        //增加title
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).titleTextView.visibility =
            View.VISIBLE
        //设置返回键
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).backButton.visibility = View.GONE
        //设置旋转
        orientationUtils = OrientationUtils(this, findViewById(R.id.videoPlayer))
        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        orientationUtils.isEnable = true
        // The fullscreen button first rotates the screen through orientationUtils, then opens the
        // player's window fullscreen.
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).fullscreenButton.setOnClickListener {
            orientationUtils.resolveByClick()
            findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).startWindowFullscreen(
                this,
                true,
                true
            )
        }
        // Enables touch handling on the player widget.
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).isTouchWiget = true
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).backButton.setOnClickListener {
            onBackPressed()
        }
        // Playback starts as soon as setup finishes.
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).startPlayLogic()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).onVideoPause()
    }

    /**
     * Releases every GSY player, not only this one, and detaches the orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()
    }

    override fun onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving.
        if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //这个是横竖屏切换
            findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).fullscreenButton.performClick()
            // Returning here keeps the activity open, while the fullscreen button's handler
            // performs the rotation.
            return
        }else{
            // Clears the player's callbacks before the activity finishes.
            findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).setVideoAllCallBack(null)
            super.onBackPressed()
        }
    }

    /**
     * Assigned in onCreate; onBackPressed and onDestroy read it, so both depend on onCreate having
     * run first.
     */
    private lateinit var orientationUtils: OrientationUtils
}
