/*
 * Shows a document in webView, loading the "path" URL or, if that is blank, rendering the
 * "content" extra as HTML. When "isDownload" is set, a save button and a long press on the page
 * both call save. save downloads the same path and toasts the local file location on success.
 */
package com.valtabex.android.haotiku.ui.test.document

import android.content.Context
import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_document_web_preview.*
import org.jetbrains.anko.toast
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file

/**
 * X5文档预览
 */
class DocumentWebPreviewActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_web_preview)
        setActionBarTitle(intent.getStringExtra("title") ?: "文档预览")
        setDefaultWebSettings()
        // A non-blank path takes priority; content is used only when path is null or blank.
        if (intent.getStringExtra("path").isNullOrBlank().not()) {
            loge("PATH: ${intent.getStringExtra("path")}")
            webView.loadUrl(intent.getStringExtra("path"))
        } else {
            if (intent.getStringExtra("content").isNullOrBlank().not()) {
                // Rendered as UTF-8 HTML with no base URL.
                webView.loadDataWithBaseURL(null, intent.getStringExtra("content"), "text/html", "UTF-8", null)
            }
        }
        // Saving is offered only when this extra is true.
        if (intent.getBooleanExtra("isDownload", false)) {
            setConfirmButtonOnClickListener("保存") {
                save()
            }
            webView.setOnLongClickListener {
                save()
                // Returning true consumes the long press, so the web view's default long-press
                // handling does not also run.
                true
            }

        }

    }

    private fun save() {
        // Reads "path" from the intent again; onComplete maps the URL to its local file to show
        // where it was saved.
        intent.getStringExtra("path").download().observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                },
                onError = {
                    toast("保存本地失败")
                    loading(false)
                },
                onComplete = {
                    toast("保存本地成功" + intent.getStringExtra("path").file())
                    loading(false)
                }
            )
    }

    private fun setDefaultWebSettings() {
        val webSettings = webView.settings
        //自适应屏幕
        webSettings.loadWithOverviewMode = true
        // Together with loadWithOverviewMode, pages are laid out for a wide viewport and scaled to
        // fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.displayZoomControls = false //设置是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false) //设置是否支持缩放
        // Fixed at 100 so web text is not rescaled.
        webSettings.textZoom = 100 //文字缩放比例
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024) //设置缓存大小，10M
        //开启缓存功能
        webSettings.setAppCacheEnabled(true) //开启缓存功能
        // Private app directory used as the web app cache location, created by getDir if absent.
        val dir = getDir("appcache", Context.MODE_PRIVATE) //设置缓存路径
        webSettings.setAppCachePath(dir.path)
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.savePassword = false
        webSettings.loadsImagesAutomatically = true
    }

}
