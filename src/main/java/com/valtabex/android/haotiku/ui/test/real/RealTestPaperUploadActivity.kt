/*
 * Lets the user pick up to nine JPEG, PNG or GIF images, or take a photo, and shows them in an
 * image box. Tapping the add tile first requests storage and camera permissions, then opens the
 * Matisse picker. The picker's result comes back through onActivityResult, which appends every
 * returned path to the box. Deleting a tile removes it by position, and tapping an image does
 * nothing.
 */
package com.valtabex.android.haotiku.ui.test.real

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.lxj.matisse.Matisse
import com.lxj.matisse.MimeType
import com.lxj.matisse.engine.impl.PicassoEngine
import kotlinx.android.synthetic.main.activity_real_test_paper_upload.*
import me.zhouzhuo.zzimagebox.ZzImageBox

class RealTestPaperUploadActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_test_paper_upload)
        setActionBarTitle("真题上传")
        imageBox.setOnImageClickListener(object : ZzImageBox.OnImageClickListener {
            override fun onAddClick() {
                val activity = this@RealTestPaperUploadActivity
                // The subscription is kept through addDisposable, and granted is true only when
                // all three permissions are allowed; a denial opens nothing.
                addDisposable(mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { granted ->
                            if (granted) {
                                // The picker is started from this activity, so its result arrives
                                // in this activity's onActivityResult under IMAGE_REQUEST_CODE.
                                Matisse.from(activity)
                                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                                        .maxSelectable(9)
                                        .capture(true)
                                        .imageEngine(PicassoEngine())
                                        .theme(R.style.Matisse_Dracula)
                                        .forResult(Constant.IMAGE_REQUEST_CODE)

                            }
                        })
            }

            override fun onDeleteClick(position: Int, url: String, realPath: String, realType: Int) {
                imageBox.removeImage(position)
            }

            override fun onImageClick(position: Int, url: String, realPath: String, realType: Int, iv: ImageView) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing result intent is ignored before the request code is
        // checked.
        if (data == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == Constant.IMAGE_REQUEST_CODE) {
            val selectedImages = Matisse.obtainSelectPathResult(data)
            if (selectedImages != null && selectedImages.isNotEmpty()) {
                for (p in selectedImages) {
                    // The tag and type come from the count before each add, so with an empty box
                    // the first image gets "tag0" and 0, and the next gets "tag1" and 1.
                    imageBox.addImageWithRealPathAndType(p, "tag" + imageBox.getCount(), imageBox.getCount())
                }
            }
            // The captured photo is checked on its own, so one result can add both picked images
            // and a photo.
            val imagePath = Matisse.obtainCaptureImageResult(data)
            if (imagePath != null && imagePath.isNotBlank()) {
                imageBox.addImageWithRealPathAndType(imagePath, "tag" + imageBox.getCount(), imageBox.getCount())
            }
        }
    }
}
