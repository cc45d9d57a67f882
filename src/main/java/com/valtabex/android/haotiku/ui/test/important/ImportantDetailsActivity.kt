/*
 * Shows "important point" entries one at a time inside a WebView that runs a bundled asset page,
 * with buttons to step back and forth through them. Loading the page comes first: its
 * onPageFinished callback calls getData, which fetches the entries for the "id" extra and shows
 * the one at the "index" extra. Each entry shown is sent to the page's script as JSON, along with
 * the shared isShow flag. The video area either plays the entry's video or, when it has none,
 * shows and handles the first advertisement in App.advertise.a2.
 */
package com.valtabex.android.haotiku.ui.test.important

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ImportantPointEntity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_important_details.*
import org.jetbrains.anko.startActivity

class ImportantDetailsActivity : BaseActionBarActivity() {

    /**
     * Position in list of the entry on screen; the last and next buttons only change it while the
     * result stays inside list.
     */
    internal var index: Int = 0

    private val viewModel: ImportantViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ImportantViewModel::class.java)
    }
    /**
     * Stays empty until getData's callback stores the fetched entries, so taps on the buttons
     * before then do nothing.
     */
    internal var list: List<ImportantPointEntity> = emptyList()
    /**
     * Flipped by both hide controls and sent to the page's allChange by hidden and init, so a
     * newly shown entry keeps the current state.
     */
    private var isShow = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_important_details)
        setDefaultWebSettings()
        backDirectory.setOnClickListener {
            finish()
            startActivity(ImportantActivity::class.java)
        }

        index = intent.getIntExtra("index", 0)

        last.setOnClickListener {
            // At index 0, or with no entries, the tap is ignored.
            if (index > 0 && list.isNotEmpty()) {
                index -= 1
                init(list[index])
            }
        }

        next.setOnClickListener {
            // With an empty list, list.size - 1 is -1, so index 0 fails this test and nothing
            // happens.
            if (index < list.size - 1) {
                index += 1
                init(list[index])
            }
        }

        hidden.setOnClickListener {
            isShow = !isShow
            hidden()
        }

        hiddenText.setOnClickListener {
            isShow = !isShow
            hidden()
        }

        questions.setOnClickListener { v ->
            if (list.isEmpty()) return@setOnClickListener
            // Passes the id of the entry shown now, read at tap time.
            startActivity<QuestionActivity>("source" to QuestionActivity.SOURCE_IMPORTANT, "source_id" to list[index].id)

        }

    }

    /**
     * Updates both labels for the new state, then passes the boolean to the page, e.g. isShow
     * false sends "javascript:allChange(false)".
     */
    private fun hidden() {
        if (!isShow) {
            hiddenText2.text = "一键显示"
            hiddenText.text = "显"
        } else {
            hiddenText2.text = "一键隐藏"
            hiddenText.text = "背"
        }

        webView.loadUrl("javascript:allChange(" + isShow + ")")

    }

    /**
     * Must run after the asset page has loaded, because init calls script functions that the page
     * defines.
     */
    private fun getData() {
        val id = intent.getIntExtra("id", 0)
        viewModel.getImportantPointContent(id) {
            // An index outside the list shows nothing, as when no list arrives.
            if (index !in it.indices) return@getImportantPointContent
            list = it
            init(it[index])
            // The branch depends on the entry at index when the data arrives, but the click
            // handler reads list[index] at tap time, so it plays the entry shown then.
            if (!it[index].videoUrl.isNullOrBlank()) {
                video.setOnClickListener { _ ->

                    startActivity<VideoPlayerActivity>("url" to list[index].videoUrl, "img" to list[index].thumbnail)
                }
            } else {
                videoTitle.visibility = View.GONE
                // videoTitle is hidden even when no advertisement is set, but the image and click
                // handler appear only when a2 has at least one item, and only its first item is
                // used.
                if (App.advertise != null && !App.advertise!!.a2.isNullOrEmpty()) {
                    val image = App.advertise!!.a2[0].image
                    image.loadImage(this@ImportantDetailsActivity.image)
                    // Captured by the listener below, so it keeps its value from one tap to the
                    // next.
                    var lastClick: Long = 0
                    video.setOnClickListener { _ ->
                        // ignore clicks within 500 ms of the previous one
                        val elapsed = System.currentTimeMillis() - lastClick
                        // Set before the check, so ignored taps also restart the window: taps at
                        // 0, 300 and 600 ms ignore the second and third ones.
                        lastClick = System.currentTimeMillis()
                        if (elapsed < 500) {
                            return@setOnClickListener
                        }
                        // The click is recorded first, then linkTo picks the screen to open;
                        // values other than 1, 2 and 4 open nothing.
                        viewModel.getAdvertiseClick(App.advertise!!.a2[0].id)
                        when (App.advertise!!.a2[0].linkTo) {
                            1 -> {
                                startActivity<OpenVipActivity>()
                            }
                            2 -> {
                                startActivity<CourseDetailsActivity>("id" to App.advertise!!.a2[0].url.toInt())
                            }
                            4 -> {
                                startActivity<DocumentWebPreviewActivity>("path" to App.advertise!!.a2[0].url, "title" to App.advertise!!.a2[0].title)
                            }
                        }
                    }
                }
            }

        }
    }

    @SuppressWarnings("deprecation")
    private fun setDefaultWebSettings() {
        val webSettings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW//适配https
        }
        webSettings.loadWithOverviewMode = true//页面自适应屏幕大小
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setDisplayZoomControls(false) //隐藏控制条
        webSettings.setBuiltInZoomControls(false) //不可缩放
        webSettings.textZoom = 100
        //缓存
        webSettings.setAppCacheMaxSize((1024 * 1024 * 10).toLong())
        webSettings.setAppCacheEnabled(true)
        val dir = this.getDir("appcache", Context.MODE_PRIVATE)
        webSettings.setAppCachePath(dir.path)
        //文件读取
        webSettings.allowFileAccess = true
        //防止网页用户名密码保存
        webSettings.savePassword = false
        webSettings.loadsImagesAutomatically = true//加载图片
        webView.webViewClient = object : WebViewClient() {
            // Loads every link inside this same WebView and returns true, so the navigation is
            // handled here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
                getData()
            }
        }
        webView.loadUrl("file:///android_asset/important.html")
    }

    /**
     * Sends the entry as JSON to the page's getParams and then resends the current show/hide
     * state, so every switch of entry applies both.
     */
    internal fun init(entity: ImportantPointEntity) {
        webView.loadUrl("javascript:getParams(${Gson().toJson(entity)})")
        webView.loadUrl("javascript:allChange(${isShow})")

        entity.thumbnail.loadImage(image)
        setActionBarTitle(entity.name)

    }


}
