/*
 * Lets the user pick or take photos of a test paper, add a description, and submit both. Picker
 * results come back through onActivityResult and are added to the image box. On submit, upload
 * sends every image in the box to OSS and passes the returned string, with the description, to
 * uploadQuestion in a coroutine, then closes the screen. The image box is the shared state: the
 * picker adds to it, delete taps remove from it, and upload reads it.
 */
package com.valtabex.android.haotiku.ui.test.upload

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.oss.OSSUploadType
import com.valtabex.android.common.oss.Oss
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.lxj.matisse.Matisse
import com.lxj.matisse.MimeType
import com.lxj.matisse.engine.impl.PicassoEngine
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import me.zhouzhuo.zzimagebox.ZzImageBox
import org.jetbrains.anko.toast

class UploadTestPaperActivity : BaseActionBarActivity() {
    /**
     * Created straight from the factory rather than held in this activity's ViewModelStore; the
     * activity uses it only for its viewModelScope.
     */
    val viewModel: UploadViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(UploadViewModel::class.java) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_testpaper)
        setActionBarTitle("上传试题")

         findViewById<ZzImageBox>(R.id.imageBox).setOnImageClickListener(object :
            ZzImageBox.OnImageClickListener {
            override fun onAddClick() {
                // The picker opens only when the permission request emits true, and the
                // subscription is passed to addDisposable.
                addDisposable(mRxPermissions
                    .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe {
                        if (it) {
                            // Allows up to 20 JPEG, PNG or GIF images plus a camera option; the
                            // result comes back to onActivityResult under
                            // Constant.IMAGE_REQUEST_CODE.
                            Matisse.from(this@UploadTestPaperActivity)
                                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                                .maxSelectable(20)
                                .capture(true)//是否可以拍照
                                .imageEngine(PicassoEngine())//加载图片
                                .theme(R.style.Matisse_Dracula)
                                .forResult(Constant.IMAGE_REQUEST_CODE)
                        }
                    })
            }

            override fun onDeleteClick(
                position: Int,
                url: String,
                realPath: String,
                realType: Int
            ) {
                // Removing the image from the box is enough to keep it out of the upload, because
                // upload reads the box's images.
                findViewById<ZzImageBox>(R.id.imageBox).removeImage(position)
            }

            override fun onImageClick(
                position: Int,
                url: String,
                realPath: String,
                realType: Int,
                iv: ImageView
            ) {
            }
        })
        findViewById<EditText>(R.id.descEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Recounts the field's full text after each edit, so 37 characters shows "37/200";
                // upload never checks this limit.
                findViewById<TextView>(R.id.contentCount).text = "${findViewById<EditText>(R.id.descEdit).text.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        findViewById<ShapeTextView>(R.id.submit).setOnClickListener{
            upload()
        }
        // If there is no login entity or user, this sets null, which shows empty text.
        findViewById<TextView>(R.id.hint).text = App.loginEntity?.user?.questionTips
    }



    private fun upload(){
        // Returns before the loading indicator or any network call when no image has been added.
        if (findViewById<ZzImageBox>(R.id.imageBox).allImages.isEmpty()) {
            toast("请选择至少一张试题照片")
            return
        }
        loading(true, "图片上传中")
        // The lambda receives the uploaded images as one string, logs it, and sends it on as the
        // images argument.
        Oss().uploadListToStr(findViewById<ZzImageBox>(R.id.imageBox).allImages, OSSUploadType.IMAGE,
            {
                loge("上传图片成功! $it")
                // Read only after the image upload returns, so edits made while it runs are
                // included.
                val desc = findViewById<EditText>(R.id.descEdit).text.toString()
                // requestFailed is passed as the coroutine context; note the API takes the
                // description first, then the image string.
                viewModel.viewModelScope.launch(requestFailed) {
                    val addResponse =
                        ApiServiceClient.apiService.uploadQuestion(desc, it)
                    // Hides the loading indicator, shows the server's message and closes the
                    // screen, in that order, only after the response arrives.
                    loading(false)
                    toast(addResponse.message)
                    finish()
                }
      
            })

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or empty picker results leave the image box unchanged.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.IMAGE_REQUEST_CODE) {
                // Gallery picks are each tagged by the current count, so with 2 images already in
                // the box the first new one gets "tag2" and type 2.
                val obtainSelectPathResult = Matisse.obtainSelectPathResult(intent)
                if (obtainSelectPathResult != null && obtainSelectPathResult.isNotEmpty()) {
                    for (path in obtainSelectPathResult) {
                        findViewById<ZzImageBox>(R.id.imageBox).addImageWithRealPathAndType(
                            path,
                            "tag${findViewById<ZzImageBox>(R.id.imageBox).count}",
                            findViewById<ZzImageBox>(R.id.imageBox).count
                        )
                    }
                }
                // A camera photo comes back apart from the selection list and is added the same
                // way; null or blank results are skipped.
                val photoString = Matisse.obtainCaptureImageResult(intent)
                if (photoString != null && photoString.isNotBlank()) {
                    findViewById<ZzImageBox>(R.id.imageBox).addImageWithRealPathAndType(
                        photoString,
                        "tag${findViewById<ZzImageBox>(R.id.imageBox).count}",
                        findViewById<ZzImageBox>(R.id.imageBox).count
                    )
                }
            }
        }
    }
}
