/*
 * Asks for camera, microphone and storage permissions through the fragment's RxPermissions. The
 * upload-video screen opens for the current question only when all four permissions are granted.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.Manifest
import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.video.UploadVideoActivity

import org.jetbrains.anko.startActivity

class VideoExplainMainDelegateClickListener(private val delegate: QuestionFragment.VideoExplainMainDelegate) : OnClickListener {
    override fun onClick(view: View) {
        // A new request is made on every click. A denial emits false, and the click then does
        // nothing.
        delegate.fragment.mRxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        delegate.fragment.activity?.startActivity<UploadVideoActivity>("id" to delegate.fragment.subDataBean.id, "content" to delegate.fragment.subDataBean.title.toString())
                    }
                }
    }
}
