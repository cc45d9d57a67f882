/*
 * Player callbacks that keep a video explanation row's overlay views in step with playback. When
 * the video is prepared, the fragment is flagged as playing, the hint, buy tag and play button are
 * hidden, and the back and speed controls are shown. On completion the back button is hidden
 * again. On entering full screen, the full-screen player's title is set from the first callback
 * argument.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.isVisible

import com.allen.library.shape.ShapeButton
import com.valtabex.android.common.video.videoplayer.SampleCoverVideo
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class VideoExplainSampleCallBack(private val adapter: QuestionFragment.VideoExplainVideoAdapter, private val hintLayout: RelativeLayout, private val buyTag: ShapeButton, private val playBtn: ImageView, private val videoPlayer: SampleCoverVideo) : GSYSampleCallBack() {
    override fun onPrepared(url: String, vararg objects: Any) {
        super.onPrepared(url, *objects)
        adapter.fragment.isPlay = true
        hintLayout.isVisible = false
        buyTag.isVisible = false
        playBtn.isVisible = false
        // backButton can be null, so it is checked before each change.
        if (videoPlayer.backButton != null) {
            videoPlayer.backButton.isVisible = true
        }
        videoPlayer.changeSpeed.isVisible = true
    }
    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        super.onAutoComplete(url, *objects)
        if (videoPlayer.backButton != null) {
            videoPlayer.backButton.isVisible = false
        }
        videoPlayer.changeSpeed.isVisible = true
    }
    override fun onQuitFullscreen(url: String, vararg objects: Any?) {
        super.onQuitFullscreen(url, *objects)
    }
    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
        super.onEnterFullscreen(url, *objects)
        // objects must hold at least one element, or this index throws.
        videoPlayer.currentPlayer.titleTextView.text = objects[0].toString()
    }
}
