/*
 * Downloads the PDF whose URL comes in the "path" extra once storage permissions are granted, then
 * shows it in pdfView. For non-VIP users only the first canReadNum pages are loaded, and
 * onPageChanged opens a VIP upsell dialog when the last allowed page is reached. When
 * "canDownload" is set, the export button lets a VIP user email the document by its "id",
 * remembering the address in local cache; other users get the same upsell dialog. The downloaded
 * copy is kept in file and deleted in onStop.
 */
package com.valtabex.android.haotiku.ui.test.document

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.widget.edit.EditOption
import com.valtabex.android.common.widget.edit.EditTextDialog
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.download.DownloadViewModel
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.tencent.smtt.sdk.TbsReaderView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import kotlinx.android.synthetic.main.activity_document_custom_preview.*
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file

/**
 * PDF文档预览
 */
class DocumentCustomPreviewActivity : BaseActionBarActivity(), OnPageChangeListener {
    private var tbsReaderView: TbsReaderView? = null
    /**
     * Number of leading pages a non-VIP user may read; set from the intent in onCreate and read
     * again by onPageChanged.
     */
    private var canReadNum: Int = 0

    val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(DownloadViewModel::class.java)
    }

    /**
     * Local copy of the downloaded PDF; stays null until the download completes.
     */
    var file:File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_custom_preview)
        setActionBarTitle("文档预览")
        val path = intent.getStringExtra("path") ?: ""
        loge("PATH: $path")
        // Defaults to 1, so without the extra a non-VIP user sees only the first page.
        canReadNum = intent.getIntExtra("canReadNum", 1)
        val id = intent.getIntExtra("id", 0)
        if(intent.getBooleanExtra("canDownload",false)){
            exportBtn.setOnClickListener {
                // A null login entity or user counts as not VIP here.
                if (App.loginEntity?.user?.vip == true) {
                    EditTextDialog.getInstance()
                        .initView(this, EditOption(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "请填写邮箱", "完成"))
                        .setEditTextValue(getLocalCache(this, "email_key", ""))
                        .setButtonClickListener {
                            // The address is saved before sending, so the dialog is prefilled with
                            // it next time.
                            localCache(this, "email_key", it)
                            // The callback toasts the message of the result object it is handed.
                            viewModel.sendMail(it,id){
                                toast(it.message)
                            }
                        }
                        .showDialog()
                } else {
                    showVipHintDialog()
                }
            }

        }else{
            toast("该文档禁止下载")
        }


        // Loading starts regardless of whether downloading is allowed; the download flag only
        // controls the export button.
        export(path, canReadNum)

    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so the local copy is removed whenever the screen leaves the
        // foreground.
        file?.delete()
    }

    /**
     * 显示Vip hint
     */
    @SuppressLint("CheckResult")
    private fun showVipHintDialog(hintStr: String = "升级Vip, 就可以解锁全部文档哦!") {
        // Can only be closed through its close or ok buttons, because touching outside and the
        // back key are both disabled.
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_buy_vip_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    // The hint text is set in onShow because the layer's views are only looked up
                    // once it is shown.
                    val contentTxt = layer.getView<TextView>(R.id.hint)
                    contentTxt.text = hintStr
                }

                override fun onDismiss(layer: Layer) {
                }
            })
            .onClickToDismiss(R.id.close)
            .onClick(Layer.OnClickListener { layer: Layer, _ ->
                layer.dismiss()
                // ok dismisses the dialog before opening the VIP purchase screen.
                startActivity(OpenVipActivity::class.java)
            }, R.id.ok)
            .show()
    }

    /**
     * Builds zero-based page indices, e.g. canReadNum 3 gives [0, 1, 2].
     */
    private fun export(path: String, canReadNum: Int) {
        val pageIndices = mutableListOf<Int>()
        for (i in 0 until canReadNum) {
            pageIndices.add(i)
        }
        // The download only starts if both storage permissions are granted; otherwise a permission
        // error toast is shown.
        addDisposable(mRxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            .subscribe { granted ->
                if (granted) {
                    loading(true)
                    // observeOn moves the callbacks to the main thread, since onComplete touches
                    // pdfView and the loading indicator.
                    addDisposable(path.download().observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = {
                        }, onError = {
                            toast("导出失败")
                            loading(false)
                        }, onComplete = {
                            file = path.file()

                            val configurator = pdfView.fromFile(file)
                            configurator.onPageChange(this@DocumentCustomPreviewActivity)

                            if(App.loginEntity!!.user.vip.not()){
                                // Restricts the viewer to the allowed indices; VIP users skip this
                                // and get every page.
                                configurator.pages(*pageIndices.toIntArray())

                            }
                            configurator.load()
                            loading(false)
                        }))
                } else {
                    toast("权限异常")
                }
            })

    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // page is zero-based, so the counter adds 1, e.g. page 0 of 10 shows "1/10".
        index.text =  "${page+1}/$pageCount"
        if(App.loginEntity!!.user.vip.not()){
            // With canReadNum 3, the dialog appears on page index 2, the last allowed page.
            if(page+1 == canReadNum){
                showVipHintDialog()

            }
        }
    }
}
