/*
 * Lets the user attach a video and a text description to a question, then saves both through the
 * API. A video picked from the gallery or recorded is uploaded to OSS in onActivityResult, and the
 * returned URL is kept in videoUrl. Submit is refused until that field is filled, so the upload
 * must finish before saving. The description starts from the launching intent's content extra, and
 * the question id comes from its id extra.
 */
package com.valtabex.android.haotiku.ui.test.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.allen.library.shape.ShapeButton
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.common.oss.OSSUploadType
import com.valtabex.android.common.oss.Oss
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.showChooseDialog
import com.lxj.matisse.Matisse
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class UploadVideoActivity : BaseActionBarActivity() {
    /**
     * NewInstanceFactory builds a plain VideoViewModel instance; here it serves only to supply
     * viewModelScope for the save request.
     */
    private val viewModel: VideoViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            VideoViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_video)
        setActionBarTitle("上传视频")
        findViewById<EditText>(R.id.contentEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Recomputed after each edit from the field's current length, for example 37
                // characters shows 37/200; in this code the 200 is only label text.
                findViewById<TextView>(R.id.editCount).text =
                    "${findViewById<EditText>(R.id.contentEdit).text.length}/200"
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Prefilled after the watcher is attached, so the counter already shows the length of the
        // passed-in text.
        findViewById<EditText>(R.id.contentEdit).setText(intent.getStringExtra("content"))
        findViewById<ShapeButton>(R.id.submit).setOnClickListener {
            // videoUrl stays blank until an upload callback sets it, so pressing submit during an
            // upload only shows the toast.
            if (videoUrl.isBlank()) {
                toast("请先上传视频")
                return@setOnClickListener
            }

            viewModel.viewModelScope.launch(requestFailed) {
                val saved = ApiServiceClient.apiService.saveQuestionVideo(
                    videoUrl,
                    findViewById<EditText>(R.id.contentEdit).text.toString(),
                    intent.getIntExtra("id", 0)
                )
                // These steps run only after saveQuestionVideo returns success: confirm, ask
                // question-video lists to refresh, and close. A refusal keeps the screen open.
                if (saved.code != 1000) return@launch
                toast("上传成功")
                postEvent(EventMessage.EventState.QUESTION_VIDEO_REFRESH, "")
                finish()
            }
        }

        // A missing login entity or user leaves the hint empty.
        findViewById<TextView>(R.id.videoHint).text = App.loginEntity?.user?.videoTips
        findViewById<ShapeButton>(R.id.uploadVideo).setOnClickListener {
            showChooseDialog(this@UploadVideoActivity)
        }
    }

    /**
     * Written by the OSS upload callbacks and read by the submit handler; it holds the uploaded
     * URL, not the local file path.
     */
    var videoUrl = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.VIDEO_REQUEST_CODE) {

                // Only the first selected path is uploaded.
                val selectedPaths: MutableList<String?> = Matisse.obtainSelectPathResult(data)
                loge("相册选择视频 -> $selectedPaths")
                findViewById<ShapeButton>(R.id.uploadVideo).text = "已选择视频"
                // The loading dialog covers the upload, and the button label changes from 已选择视频 to
                // 已上传视频 only when the upload callback runs.
                loading(this@UploadVideoActivity, true, "正在上传视频...")
                Oss().upload(selectedPaths[0]!!, OSSUploadType.VIDEO) {
                    loading(this, false)
                    videoUrl = it
                    findViewById<ShapeButton>(R.id.uploadVideo).text = "已上传视频"
                }
            } else if (requestCode == Constant.VIDEO_RECORD_REQUEST_CODE) {

                // Same upload flow as the gallery branch, but for the path of a freshly recorded
                // video.
                val videoPath = Matisse.obtainCaptureVideoResult(data)

                loge("拍摄视频 -> $videoPath")
                findViewById<ShapeButton>(R.id.uploadVideo).text = "已选择视频"
                loading(this@UploadVideoActivity, true, "正在上传视频...")
                Oss().upload(videoPath, OSSUploadType.VIDEO) {
                    loading(this, false)
                    videoUrl = it
                    findViewById<ShapeButton>(R.id.uploadVideo).text = "已上传视频"
                }
            }
        }
    }

}
