/*
 * Shows one uploaded question video, fetched by the id in the launching intent, and lets the user
 * revoke or delete it, edit its description and replace its video file. getData loads the entity
 * and sets view visibility from its status. Edits flow through videoUrl and contentEdit into
 * saveQuestionVideo, which reloads through getData on success. A replacement file comes back in
 * onActivityResult, is uploaded to OSS, and its returned URL replaces videoUrl. Network calls run
 * in viewModelScope with requestFailed as the error handler.
 */
package com.valtabex.android.haotiku.ui.my.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.oss.OSSUploadType
import com.valtabex.android.common.oss.Oss
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.showChooseDialog
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.lxj.matisse.Matisse
import kotlinx.android.synthetic.main.activity_video_details.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class VideoDetailsActivity : BaseActionBarActivity() {

    /**
     * Created straight from NewInstanceFactory rather than through a ViewModelStore, so each
     * activity instance gets a new MyVideoViewModel; the activity uses it for viewModelScope and
     * postEvent.
     */
    val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyVideoViewModel::class.java)
    }

    /**
     * Assigned only when getVideoDetail returns in getData. questionBtn and deleteBtn, shown before
     * that, do nothing until it has loaded; the other views that read it show only after the load.
     */
    private lateinit var videoEntity: QuestionVideoEntity
    /**
     * URL that saveBtn sends; getData sets it from the server, deleteVideo clears it, and a
     * finished OSS upload replaces it, so a blank value means no video is attached.
     */
    private var videoUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_details)
        setActionBarTitle("上传详情")
        // The description starts read-only; only editBtn makes it focusable and editable.
        contentEdit.isFocusableInTouchMode = false
        contentEdit.isFocusable = false
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Recomputed on every change, e.g. 37 characters show "37/200"; the 200 is only
            // displayed and not enforced here.
            override fun afterTextChanged(s: Editable?) {
                editCount.text = "${contentEdit.text.toString().length}/200"
            }

        })

        // Enters edit mode: the description takes focus, the video can be removed, and saveBtn
        // replaces editBtn.
        editBtn.setOnClickListener {
            contentEdit.isFocusableInTouchMode = true
            contentEdit.isFocusable = true
            contentEdit.requestFocus()
            deleteVideo.visibility = View.VISIBLE
            editBtn.visibility = View.GONE
            saveBtn.visibility = View.VISIBLE
        }

        // Clearing videoUrl makes saveBtn refuse to save until a new upload finishes and sets it
        // again.
        deleteVideo.setOnClickListener {
            videoLayout.visibility = View.GONE
            uploadLayout.visibility = View.VISIBLE
            videoUrl = ""
        }

        uploadLayout.setOnClickListener {
            showChooseDialog(this)
        }

        questionBtn.setOnClickListener {
            if (!::videoEntity.isInitialized) return@setOnClickListener
            startActivity<SingleQuestionActivity>("id" to videoEntity.questionId, "isLook" to true)
        }

        deleteBtn.setOnClickListener {
            if (!::videoEntity.isInitialized) return@setOnClickListener
            // Status 0 picks the revoke wording and any other status the delete wording; both
            // confirm into the same deleteVideo call.
            alert(if (videoEntity.status != 0) "真的要删除此视频吗?删除后将无法恢复" else "真的要撤销此视频吗?撤销后将无法恢复") {
                positiveButton(if (videoEntity.status != 0) "确定删除" else "确定撤销") {
                    viewModel.apply {
                        // The id is read before launching, so the coroutine uses the entity loaded
                        // at click time.
                        val id = videoEntity.id
                        viewModelScope.launch(requestFailed) {
                            val result = ApiServiceClient.apiService.deleteVideo(id)
                            toast(result.message)
                            // Only code 1000 notifies listeners through QUESTION_VIDEO_REFRESH and
                            // closes the screen; any other code just leaves the server message
                            // shown by the toast.
                            if (result.code == 1000) {
                                postEvent(EventMessage.EventState.QUESTION_VIDEO_REFRESH, "")
                                finish()
                            }
                        }
                    }
                }
                negativeButton("取消") {}
            }.show()
        }

        saveBtn.setOnClickListener {
            if (videoUrl.isBlank()) {
                toast("请先上传视频")
            } else {
                // Id, URL, description and question id are read on the main thread before
                // launching, so edits made while the request runs are not sent.
                viewModel.apply {
                    val videoId = videoEntity.id
                    val url = videoUrl
                    val description = contentEdit.text.toString()
                    val questionId = videoEntity.questionId
                    viewModelScope.launch(requestFailed) {
                        val result = ApiServiceClient.apiService.saveQuestionVideo(videoId, url, description, questionId)
                        // Any other code saved nothing; the interceptor has shown the server's message.
                        if (result.code != 1000) return@launch
                        toast("更新成功")
                        postEvent(EventMessage.EventState.QUESTION_VIDEO_REFRESH, "")
                        // Reloading reapplies the status-based visibility, which leaves edit mode
                        // because every status branch hides saveBtn and deleteVideo.
                        getData()
                    }
                }
            }
        }

        lookMoneyDetails.setOnClickListener {
            startActivity<VideoMoneyDetailsActivity>("id" to videoEntity.id)
        }

        getData()
    }

    /**
     * A missing "id" extra falls back to 0, which is still sent to getVideoDetail.
     */
    fun getData() {
        val id = intent.getIntExtra("id", 0)
        viewModel.viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getVideoDetail(id)
            videoEntity = result.data
            // Status 0 shows the revoke button, 1 shows earnings and hides the delete button, and
            // 2 shows the rejection hint with editBtn; any other status leaves visibility
            // unchanged.
            when (videoEntity.status) {
                0 -> {
                    hintLayout.visibility = View.GONE
                    earningsLayout.visibility = View.GONE
                    videoLayout.visibility = View.VISIBLE
                    editLayout.visibility = View.VISIBLE
                    statementLayout.visibility = View.VISIBLE
                    deleteBtn.visibility = View.VISIBLE
                    questionBtn.visibility = View.VISIBLE
                    editBtn.visibility = View.GONE
                    saveBtn.visibility = View.GONE
                    deleteVideo.visibility = View.GONE
                    deleteBtn.text = "撤销"
                }
                1 -> {
                    hintLayout.visibility = View.GONE
                    earningsLayout.visibility = View.VISIBLE
                    videoLayout.visibility = View.VISIBLE
                    editLayout.visibility = View.VISIBLE
                    statementLayout.visibility = View.VISIBLE
                    deleteBtn.visibility = View.GONE
                    questionBtn.visibility = View.VISIBLE
                    editBtn.visibility = View.GONE
                    saveBtn.visibility = View.GONE
                    deleteVideo.visibility = View.GONE
                }
                2 -> {
                    hintLayout.visibility = View.VISIBLE
                    earningsLayout.visibility = View.GONE
                    videoLayout.visibility = View.VISIBLE
                    editLayout.visibility = View.VISIBLE
                    statementLayout.visibility = View.VISIBLE
                    deleteBtn.visibility = View.VISIBLE
                    questionBtn.visibility = View.VISIBLE
                    editBtn.visibility = View.VISIBLE
                    saveBtn.visibility = View.GONE
                    deleteVideo.visibility = View.GONE
                    deleteBtn.text = "删除"
                }
            }
            // These fields are filled for every status, including views that the status branch
            // hid.
            videoEntity.thumbnail.loadImage(image)
            contentEdit.setText(videoEntity.description)
            editCount.text = "${videoEntity.description.length}/200"
            reward.text = videoEntity.reward.toString()
            buyCount.text = videoEntity.buyCount.toString()
            hintText.text = "未通过原因:${videoEntity.remark}"
            // Resets videoUrl to the server copy, so a cleared or replaced URL that was not saved
            // is dropped on reload.
            videoUrl = videoEntity.url
        }
    }

    /**
     * Only RESULT_OK results are handled; other request codes and cancelled picks change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.VIDEO_REQUEST_CODE) {//相册选择
                // Only the first selected path is uploaded; until the upload callback runs,
                // videoUrl keeps its earlier value, so a save during upload sends the old URL or,
                // after deleteVideo, is refused.
                val selectPathResult = Matisse.obtainSelectPathResult(data)
                loge("相册选择视频 -> $selectPathResult")
                uploadVideo.text = "已选择视频"
                loading(true, "正在上传视频...")
                Oss().upload(selectPathResult[0], OSSUploadType.VIDEO) {
                    loading(false)
                    videoUrl = it
                    uploadVideo.text = "已上传视频"
                }
            } else if (requestCode == Constant.VIDEO_RECORD_REQUEST_CODE) {//录制视频结果
                // A recorded video gives a single path, which is uploaded the same way as a picked
                // one.
                val selectCaptureResult = Matisse.obtainCaptureVideoResult(data)
                loge("拍摄视频 -> $selectCaptureResult")
                uploadVideo.text = "已选择视频"
                loading(true, "正在上传视频...")
                Oss().upload(selectCaptureResult, OSSUploadType.VIDEO) {
                    loading(false)
                    videoUrl = it
                    uploadVideo.text = "已上传视频"
                }
            }

        }
    }
}
