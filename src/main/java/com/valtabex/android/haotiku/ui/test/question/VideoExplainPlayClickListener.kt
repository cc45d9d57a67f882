/*
 * On click, switches the row's player to full screen using the adapter's context.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.common.video.videoplayer.SampleCoverVideo

class VideoExplainPlayClickListener(private val adapter: QuestionFragment.VideoExplainVideoAdapter, private val videoPlayer: SampleCoverVideo) : OnClickListener {
    override fun onClick(view: View) {
        // The two true flags are passed to the player's full-screen call unchanged.
        videoPlayer.startWindowFullscreen(adapter.context, true, true)
    }
}
