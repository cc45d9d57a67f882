/*
 * Shows a local document inside the Tencent X5 TbsReaderView. The view is created, added to the
 * layout's container, and then given the file path and type from the launching intent. It is
 * stopped in onDestroy.
 */
package com.valtabex.android.haotiku.ui.test.document

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.RelativeLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File

/**
 * 文档 在线预览显示
 */
class DocumentX5PreviewActivity : BaseActionBarActivity() {

    private lateinit var tbsReaderView: TbsReaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_x5_preview)
        setActionBarTitle("文档预览")
        init()
    }

    private fun init() {
        // The reader's callback ignores all three arguments, so nothing reacts to events the view
        // reports.
        tbsReaderView = TbsReaderView(this) { p0, p1, p2 -> }
        val mRelativeLayout = findViewById<RelativeLayout>(R.id.container)
        mRelativeLayout.addView(tbsReaderView)

        intent?.apply {
            val mFilePath = getStringExtra("path")
            loge(mFilePath ?: "")
            // A missing or empty path leaves the reader added but showing nothing.
            if (!TextUtils.isEmpty(mFilePath)) {
                // 确保 TbsReaderTemp 临时目录存在
                val bsReaderTemp = Environment.getExternalStorageDirectory().toString() + "/TbsReaderTemp"
                val bsReaderTempFile = File(bsReaderTemp)
                if (!bsReaderTempFile.exists()) {
                    bsReaderTempFile.mkdir()
                }
                val localBundle = Bundle()
                // preOpen is given the "type" extra. If it returns false, openFile is never called
                // and the view stays blank.
                if (tbsReaderView.preOpen(getStringExtra("type"), false)) {
                    localBundle.putString("filePath", mFilePath)
                    // tempPath names the same TbsReaderTemp directory made sure to exist just
                    // above.
                    localBundle.putString("tempPath", Environment.getExternalStorageDirectory().toString() + "/" + "TbsReaderTemp")
                    tbsReaderView.openFile(localBundle)
                    // setOnScrollChangeListener is only available on View from API 23, so older
                    // devices get no scroll logging.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        tbsReaderView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                            loge("scrollX $scrollX scrollY $scrollY oldScrollX $oldScrollX oldScrollY $oldScrollY")
                        }
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // tbsReaderView is assigned in init during onCreate, so it is set by the time onDestroy
        // runs.
        tbsReaderView.onStop()
    }
}
