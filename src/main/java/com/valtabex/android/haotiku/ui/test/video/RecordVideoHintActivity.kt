/*
 * Shows a recording hint screen whose button opens Matisse in video-capture mode. When capture
 * succeeds, it returns the captured video path to its own caller as an activity result and closes.
 */
package com.valtabex.android.haotiku.ui.test.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.lxj.matisse.CaptureMode
import com.lxj.matisse.Matisse

class RecordVideoHintActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_video_hint)
        setActionBarTitle("录制视频")
        findViewById<ShapeTextView>(R.id.startRecord).setOnClickListener {
            Matisse.from(this@RecordVideoHintActivity)
                .jumpCapture(CaptureMode.Video)
                .theme(R.style.Matisse_Dracula)
                    .forResult(Constant.VIDEO_RECORD_REQUEST_CODE)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass. A cancelled capture or a different request leaves this screen
        // open with no result set.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.VIDEO_RECORD_REQUEST_CODE) {
            val result = Matisse.obtainCaptureVideoResult(data)
            // The path is stored in this activity's own launching intent under
            // extra_result_capture_video_path, and that same intent is returned as the result
            // data.
            intent.putExtra("extra_result_capture_video_path",result)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
