/*
 * Shows the video hint layout as an auto-dismissing dialog from the fragment, handing over the
 * row's videoHint view.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.showAutoDismissSimpleDialog

class VideoExplainMainDelegateHintClickListener(private val delegate: QuestionFragment.VideoExplainMainDelegate, private val holder: QuestionFragment.VideoExplainMainVH) : OnClickListener {
    override fun onClick(view: View) {
        delegate.fragment.showAutoDismissSimpleDialog(R.layout.dialog_video_hint_layout, holder.videoHint)
    }
}
