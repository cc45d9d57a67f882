/*
 * Drives the article, course, download and document screens under Robolectric against the stub
 * server. Each test starts from Backend.reset(), and the store is seeded or read inside
 * synchronized(server.store). Most tests reach a screen through the home helpers, which wait until
 * the signed-in user and the article, course and download categories are loaded before tapping a
 * tile. Opening a screen while holding the store lock delays the server's answers until the screen
 * exists, which lets tests tap before the data arrives. Network-driven changes are awaited with
 * Backend.idleUntil; started screens are checked with nextIntent or followed with next.
 */
package com.valtabex.android.haotiku.ui.test

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ScreenSteps.addAddress
import com.valtabex.android.haotiku.ScreenSteps.first
import com.valtabex.android.haotiku.ScreenSteps.next
import com.valtabex.android.haotiku.ScreenSteps.nextIntent
import com.valtabex.android.haotiku.ScreenSteps.open
import com.valtabex.android.haotiku.ScreenSteps.row
import com.valtabex.android.haotiku.ScreenSteps.seen
import com.valtabex.android.haotiku.ScreenSteps.shows
import com.valtabex.android.haotiku.ScreenSteps.textIn
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.test.article.ArticleCenterActivity
import com.valtabex.android.haotiku.ui.test.article.ArticleDetailsActivity
import com.valtabex.android.haotiku.ui.test.course.CourseActivity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.course.CourseFragment
import com.valtabex.android.haotiku.ui.test.course.CoursePayActivity
import com.valtabex.android.haotiku.ui.test.course.MyCourseActivity
import com.valtabex.android.haotiku.ui.test.course.SearchCourseActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentCustomPreviewActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentX5PreviewActivity
import com.valtabex.android.haotiku.ui.test.download.DownloadCenterActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantActivity
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.stubserver.Course
import com.valtabex.stubserver.newOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zlc.season.rxdownload4.file
import java.io.File
import java.time.LocalDate

/** Jobs 59 to 69: articles, courses, the download centre and the document screens. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {

    private val server get() = Backend.server

    @Before
    fun setUp() = Backend.reset()

    /**
     * The tabs come from the article categories. Page 1 lists the second category, and tapping one
     * of its articles starts the detail screen with id 1103.
     */
    @Test
    fun job59ArticleCentreByCategory() {
        val centre = fromHome("13900005901", R.id.articleCenter, ArticleCenterActivity::class.java)
        assertTrue(shows(centre, "2024年会计资格考试时间公布"))
        assertTrue(visibleTexts(centre.window.decorView).containsAll(listOf("考试动态", "备考经验", "政策解读")))
        centre.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(shows(centre, "三个月零基础上岸经验"))
        row(textIn(centre.window.decorView, "三个月零基础上岸经验")!!).performClick()
        assertEquals(1103, nextIntent(ArticleDetailsActivity::class.java).getIntExtra("id", 0))
    }

    /**
     * Loads the article with its existing comments and posts a comment that the store files under
     * the logged-in user. It then likes comment 3101 as that user and opens the share sheet.
     */
    @Test
    fun job60ReadCommentAndLikeAnArticle() {
        // home() fills App.loginEntity, which the comment check below reads for the user id.
        home("13900006001")
        val article = open(ArticleDetailsActivity::class.java, "id" to 1103)
        assertTrue(shows(article, "先看教材，再刷章节题，最后做真题。"))
        assertTrue(shows(article, "很实用，收藏了！"))

        article.findViewById<View>(R.id.bottomLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        first(dialog.window!!.decorView, EditText::class.java)!!.setText("每天坚持两小时")
        // The dialog's first EditText and first Button are its input field and its send button.
        first(dialog.window!!.decorView, Button::class.java)!!.performClick()
        assertTrue(shows(article, "每天坚持两小时"))
        val mine = server.store.articleComments.single { it.content == "每天坚持两小时" }
        assertEquals(App.loginEntity!!.user.id, mine.userId)

        row(textIn(article.window.decorView, "很实用，收藏了！")!!).findViewById<View>(R.id.like).performClick()
        // The like reaches the store as a record pairing comment 3101 with the same user.
        assertTrue(Backend.idleUntil { server.store.likes.any { it.commentId == 3101 && it.userId == mine.userId } })

        article.findViewById<View>(R.id.rightLayout).performClick()
        assertTrue(shows(article, "取消"))
    }

    /**
     * With no a4 ad, the article still loads and hides its ad view, and a share tap made before
     * loading opens no sheet.
     */
    @Test
    fun job60ArticleWithoutAdSharesOnlyOnceLoaded() {
        // Removing every a4 ad makes App.advertise.a4 empty once home has loaded.
        synchronized(server.store) { server.store.ads.removeIf { it.slot == "a4" } }
        home("13900006002")
        assertTrue(Backend.idleUntil { App.advertise?.a4?.isEmpty() == true })
        // Holding the store lock keeps the article from loading until after the share tap, so the
        // tap meets a screen without data.
        val article = synchronized(server.store) {
            open(ArticleDetailsActivity::class.java, "id" to 1103).apply { findViewById<View>(R.id.rightLayout).performClick() }
        }
        assertFalse(seen(article, "取消"))
        assertTrue(shows(article, "先看教材，再刷章节题，最后做真题。"))
        assertEquals(View.GONE, article.findViewById<View>(R.id.adView).visibility)
    }

    /**
     * Runs the catalogue check with course 701's offer ending today. The stored end time is
     * restored even on failure, so other tests see the seeded value.
     */
    @Test
    fun job61CourseCatalogueWithCountdownPrice() {
        val course = server.store.courses.first { it.id == 701 }
        val end = course.preferentialEndTime
        synchronized(server.store) { course.preferentialEndTime = "${LocalDate.now()} 23:59:59" }
        try {
            countdownPrice()
        } finally {
            synchronized(server.store) { course.preferentialEndTime = end }
        }
    }

    /**
     * The catalogue lists the course kinds and shows course 701 at 199.0 with its original price
     * and a visible countdown. Tapping the course starts its detail with id 701.
     */
    private fun countdownPrice() {
        val courses = fromHome("13900006101", R.id.moreCourseLayout, CourseActivity::class.java)
        assertTrue(shows(courses, "会计基础精讲班"))
        assertTrue(visibleTexts(courses.window.decorView).containsAll(listOf("精讲班", "冲刺班", "免费课", "199.0", "原价￥399.0")))
        val item = row(textIn(courses.window.decorView, "会计基础精讲班")!!)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.countdownLayout).visibility)
        item.performClick()
        assertEquals(701, nextIntent(CourseDetailsActivity::class.java).getIntExtra("id", 0))
    }

    /**
     * A row's countdown is recomputed on every refresh. An end tomorrow shows a running time, an
     * end today shows zeros, and an empty end hides the countdown.
     */
    @Test
    fun job61RefreshedRowShowsOnlyItsOwnCountdown() {
        val course = server.store.courses.first { it.id == 701 }
        synchronized(server.store) { course.preferentialEndTime = "${LocalDate.now().plusDays(1)} 23:59:59" }
        val courses = fromHome("13900006103", R.id.moreCourseLayout, CourseActivity::class.java)
        assertTrue(shows(courses, "会计基础精讲班"))
        // Both are lambdas so each read finds the row again, since a refresh may bind the course
        // to a different view.
        val item = { textIn(courses.window.decorView, "会计基础精讲班")?.let { row(it) } }
        val times = { listOf(R.id.hour, R.id.minute, R.id.sec).map { item()!!.findViewById<TextView>(it).text.toString() } }
        // With the end at 23:59:59 tomorrow, the hour, minute and second fields fill in and are
        // not all zero.
        assertTrue(Backend.idleUntil { times().none { it.isBlank() } && times() != listOf("00", "00", "00") })
        // the offer now ends today, which the row counts as no time left; then it is withdrawn
        val page = courses.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().first()
        synchronized(server.store) { course.preferentialEndTime = "${LocalDate.now()} 23:59:59" }
        page.onRefresh()
        // Gives the refresh time to land before the fields are read once.
        Backend.idleUntil(2_000) { false }
        assertEquals(listOf("00", "00", "00"), times())
        synchronized(server.store) { course.preferentialEndTime = "" }
        page.onRefresh()
        // An empty end time means no offer, so the countdown layout is hidden on the rebound row.
        assertTrue(Backend.idleUntil { item()?.findViewById<View>(R.id.countdownLayout)?.visibility == View.GONE })
    }

    /**
     * Eleven extra courses push the category past one page, so the list must load its next page as
     * it is scrolled.
     */
    @Test
    fun job61CourseListLoadsItsNextPage() {
        val titles = moreCourses()
        assertTrue(readsDown(fromHome("13900006104", R.id.moreCourseLayout, CourseActivity::class.java), titles))
    }

    /**
     * A keyword search, run on the keyboard's search action, lists the matching course and leaves
     * out the course that does not match.
     */
    @Test
    fun job62SearchCourses() {
        fromHome("13900006201", R.id.moreCourseLayout, CourseActivity::class.java).findViewById<View>(R.id.searchLayout).performClick()
        val search = next(SearchCourseActivity::class.java)
        val edit = search.findViewById<EditText>(R.id.searchEdit)
        edit.setText("冲刺")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(shows(search, "财经法规冲刺班"))
        assertFalse(visibleTexts(search.window.decorView).any { it.contains("会计基础精讲班") })
    }

    /**
     * Search results page like the catalogue: the 加练 keyword matches all eleven added courses,
     * which run past one page.
     */
    @Test
    fun job62SearchLoadsTheNextPage() {
        val titles = moreCourses()
        home("13900006202")
        val search = open(SearchCourseActivity::class.java)
        search.findViewById<EditText>(R.id.searchEdit).apply { setText("加练") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(readsDown(search, titles))
    }

    /**
     * h1000dp gives the detail screen room to lay out the description and the lesson list
     * together. Lesson 1 is free, so tapping it shows the player without a purchase.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun job63CourseDetailDescriptionAndFreeLesson() {
        home("13900006301")
        val detail = courseDetail(701)
        assertTrue(shows(detail, "第2讲 会计要素"))
        val texts = visibleTexts(detail.window.decorView)
        assertTrue(texts.containsAll(listOf("会计基础精讲班", "199.0", "365天", "课程介绍", "课程目录")))
        assertTrue(texts.any { it.contains("名师精讲，覆盖全部考点") })
        row(textIn(detail.window.decorView, "第1讲 会计概述")!!).performClick()
        assertTrue(Backend.idleUntil { detail.findViewById<View>(R.id.detailPlayer).visibility == View.VISIBLE })
    }

    /**
     * Taps share and pay before the course has loaded, then pays once it has. The order keeps the
     * default address shown on the pay screen and stays unpaid with status 1. The course does not
     * count as bought, and the pay screen stays open.
     */
    @Test
    fun job64BuyCourseKeepsTheShownAddressAndStaysUnpaid() {
        home("13900006401")
        val address = addAddress("13900006401", "香港中路1号", 1)
        // Inside the store lock the detail has no data yet, so these two taps meet a screen that
        // has not loaded.
        val detail = synchronized(server.store) { courseDetail(701).apply { listOf(R.id.shareLayout, R.id.pay).forEach { findViewById<View>(it).performClick() } } }
        assertTrue(shows(detail, "会计基础精讲班"))
        detail.findViewById<View>(R.id.pay).performClick()
        val pay = next(CoursePayActivity::class.java)
        assertTrue(shows(pay, "香港中路1号"))
        assertTrue(visibleTexts(pay.window.decorView).containsAll(listOf("会计基础精讲班", "赠送纸质讲义")))
        pay.findViewById<View>(R.id.pay).performClick()
        assertTrue(Backend.idleUntil { courseOrders("13900006401").any { it.payType == 1 } })
        val order = courseOrders("13900006401").single()
        assertEquals(address.id, order.address?.id)
        assertEquals(1, order.status)
        // bought() stays false because the order was only created, not paid.
        assertFalse(server.store.bought(server.store.userByMobile("13900006401"), "course", 701))
        assertFalse(pay.isFinishing)
    }

    /**
     * A course bought through a paid order appears in My Courses, and a course not bought does
     * not.
     */
    @Test
    fun job65PaidCourseShowsInMyCourses() {
        Backend.savedLogin("13900006501")
        val order = synchronized(server.store) { server.store.newOrder(server.store.userByMobile("13900006501")!!, "course", 702, "财经法规冲刺班", 99.0) }
        server.markOrderPaid(order.orderNo)
        fromHome("13900006501", R.id.moreCourseLayout, CourseActivity::class.java).findViewById<View>(R.id.myCourse).performClick()
        val mine = next(MyCourseActivity::class.java)
        assertTrue(shows(mine, "财经法规冲刺班"))
        assertFalse(visibleTexts(mine.window.decorView).contains("会计基础精讲班"))
    }

    /**
     * My Courses pages too: all eleven extra courses are bought, so the list runs past one page.
     */
    @Test
    fun job65MyCoursesLoadTheNextPage() {
        val titles = moreCourses()
        home("13900006502")
        // The orders are created under the lock and marked paid after it is released.
        synchronized(server.store) {
            server.store.courses.filter { it.title in titles }.map { server.store.newOrder(server.store.userByMobile("13900006502")!!, "course", it.id, it.title, it.price) }
        }.forEach { server.markOrderPaid(it.orderNo) }
        assertTrue(readsDown(open(MyCourseActivity::class.java), titles))
    }

    /**
     * The download centre lists categories and resources with read counts and tags member-only
     * resources. It opens a resource in the custom preview with its path, id, page allowance and
     * download flag.
     */
    @Test
    fun job66DownloadCentreByCategory() {
        val centre = fromHome("13900006601", R.id.downloadCenterLayout, DownloadCenterActivity::class.java)
        assertTrue(shows(centre, "2023年会计基础真题及解析"))
        assertTrue(visibleTexts(centre.window.decorView).containsAll(listOf("历年真题", "复习讲义", "530人阅读")))
        val vipRow = row(textIn(centre.window.decorView, "2022年会计基础真题及解析")!!)
        assertEquals(View.VISIBLE, vipRow.findViewById<View>(R.id.vipTag).visibility)
        row(textIn(centre.window.decorView, "2023年会计基础真题及解析")!!).performClick()
        val intent = nextIntent(DocumentCustomPreviewActivity::class.java)
        assertEquals(server.baseUrl + "static/res1801.pdf", intent.getStringExtra("path"))
        assertEquals(1801, intent.getIntExtra("id", 0))
        assertEquals(3, intent.getIntExtra("canReadNum", 0))
        assertTrue(intent.getBooleanExtra("canDownload", false))
    }

    /**
     * A member can page past the three allowed pages without an upgrade prompt and can mail the
     * document. The address used is then cached locally under email_key.
     */
    @Test
    fun job67VipPreviewsAllPagesAndSendsTheDocumentByMail() {
        home("13900006701", vip = true)
        val preview = preview(1801)
        // onPageChanged(3, 5) means page index 3 of 5, which is shown one-based as 4/5.
        preview.onPageChanged(3, 5)
        assertEquals("4/5", preview.findViewById<TextView>(R.id.index).text.toString())
        assertFalse(visibleTexts(preview.window.decorView).any { it.contains("升级Vip") })

        preview.findViewById<View>(R.id.exportBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        first(dialog.window!!.decorView, EditText::class.java)!!.setText("me@example.com")
        first(dialog.window!!.decorView, Button::class.java)!!.performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "已发送到您的邮箱" })
        // The stub records each mail as the address, the document id and further fields joined by
        // |.
        assertTrue(server.store.mails.single().startsWith("me@example.com|1801|"))
        assertEquals("me@example.com", getLocalCache(preview, "email_key", ""))
    }

    /**
     * For a non-member, canReadNum 3 allows three pages before the upgrade prompt, and export
     * opens no dialog.
     */
    @Test
    fun job67NonVipReadsOnlyTheAllowedPagesAndCannotMail() {
        home("13900006702")
        val preview = preview(1801)
        // Index 0 of 3 shows as 1/3, with no prompt yet.
        preview.onPageChanged(0, 3)
        assertEquals("1/3", preview.findViewById<TextView>(R.id.index).text.toString())
        assertFalse(visibleTexts(preview.window.decorView).any { it.contains("升级Vip") })
        // Index 2 is the third and last allowed page, and the prompt appears on it.
        preview.onPageChanged(2, 3)
        assertTrue(visibleTexts(preview.window.decorView).contains("升级Vip, 就可以解锁全部文档哦!"))

        // Counting the shown dialogs before and after the tap shows that the export tap opened
        // none.
        val dialogs = ShadowDialog.getShownDialogs().size
        preview.findViewById<View>(R.id.exportBtn).performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertTrue(server.store.mails.isEmpty())
    }

    /**
     * A document with canDownload false says so when it opens, and export opens no dialog even for
     * a member.
     */
    @Test
    fun job67DocumentThatMayNotBeDownloadedSaysSo() {
        home("13900006703", vip = true)
        grantStorage()
        val preview = open(DocumentCustomPreviewActivity::class.java, "path" to server.baseUrl + "static/res1803.pdf",
            "canReadNum" to 3, "id" to 1803, "canDownload" to false, "type" to "pdf")
        assertEquals("该文档禁止下载", ShadowToast.getTextOfLatestToast())
        val dialogs = ShadowDialog.getShownDialogs().size
        preview.findViewById<View>(R.id.exportBtn).performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    /**
     * The web preview loads the given URL and, with isDownload, saves the linked file. The local
     * copy is deleted first, so the save has to fetch the file again.
     */
    @Test
    fun job68WebPageOpensAndTheLinkedFileIsSaved() {
        grantStorage()
        val url = server.baseUrl + "static/guide.pdf"
        val web = open(DocumentWebPreviewActivity::class.java, "path" to url, "title" to "选书指南", "isDownload" to true)
        assertEquals("选书指南", web.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals(url, shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        // file() is rxdownload4's local file for the URL.
        url.file().delete()
        web.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("保存本地成功") == true })
        assertTrue(url.file().length() > 0)
    }

    /**
     * HTML passed as content is loaded as data, with no save action. Saving a file the server
     * lacks reports failure.
     */
    @Test
    fun job68HtmlContentShowsAndAFailedSaveSaysSo() {
        val html = open(DocumentWebPreviewActivity::class.java, "content" to "<p>新书上架</p>", "title" to "公告")
        assertEquals("<p>新书上架</p>", shadowOf(html.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        // Without isDownload, the save action has no label.
        assertEquals("", html.findViewById<TextView>(R.id.rightText).text.toString())

        val missing = open(DocumentWebPreviewActivity::class.java, "path" to server.baseUrl + "static/none.zip", "title" to "附件", "isDownload" to true)
        missing.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "保存本地失败" })
    }

    /**
     * The reader puts a local file into its container as exactly one child, and opening the reader
     * with no extras still adds one child.
     */
    @Test
    fun job69ExportedFileOpensInTheReader() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "export.pdf").apply { writeBytes(ByteArray(64)) }
        val reader = open(DocumentX5PreviewActivity::class.java, "path" to file.absolutePath, "type" to "pdf")
        assertEquals("文档预览", reader.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals(1, reader.findViewById<RelativeLayout>(R.id.container).childCount)
        assertEquals(1, open(DocumentX5PreviewActivity::class.java).findViewById<RelativeLayout>(R.id.container).childCount)
    }

    /**
     * Pays for a course with the other pay option while the network fails. The order is made
     * first; going offline then gives the network toast without closing the pay screen, and the
     * course, download and key-point screens each show the same toast and stay open.
     */
    @Test
    fun offlineCourseDownloadAndKeyPointScreensSaySoAndStayOpen() {
        home("13900006801")
        val detail = courseDetail(702)
        assertTrue(shows(detail, "财经法规冲刺班"))
        detail.findViewById<View>(R.id.pay).performClick()
        val pay = next(CoursePayActivity::class.java)
        pay.findViewById<View>(R.id.wechatLayout).performClick()
        pay.findViewById<View>(R.id.pay).performClick()
        // the order is made; the network goes down before the WeChat payment is asked for
        val end = System.currentTimeMillis() + 10_000
        // Polls the store directly, up to ten seconds in 20 ms steps, because the order must exist
        // before the backend goes offline.
        while (courseOrders("13900006801").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Cleared so the wait below only accepts a toast raised after going offline.
        ShadowToast.reset()
        Backend.offline()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        assertFalse(pay.isFinishing)
        for (screen in listOf(CourseActivity::class.java, DownloadCenterActivity::class.java, ImportantActivity::class.java)) {
            ShadowToast.reset()
            val shown = open(screen)
            assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
            assertFalse(shown.isFinishing)
        }
    }

    /**
     * Until the course is bought, lesson 2 asks for a purchase for both its video and its
     * questions, and the player stays hidden. After a paid order, the detail marks the course as
     * bought, hides the pay button and plays lesson 2.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun lessonsAndTheirQuestionsNeedThePurchaseUntilTheOrderIsPaid() {
        home("13900006901")
        val locked = courseDetail(701)
        assertTrue(shows(locked, "第2讲 会计要素"))
        row(textIn(locked.window.decorView, "第2讲 会计要素")!!).performClick()
        assertTrue(shows(locked, "需要购买后观看"))
        assertEquals(View.GONE, locked.findViewById<View>(R.id.detailPlayer).visibility)
        row(textIn(locked.window.decorView, "第2讲 会计要素")!!).findViewById<View>(R.id.questionCount).performClick()
        assertTrue(shows(locked, "需要购买后使用"))

        // The paid order is written to the store directly, and a fresh detail screen is opened to
        // read it.
        val order = synchronized(server.store) { server.store.newOrder(server.store.userByMobile("13900006901")!!, "course", 701, "会计基础精讲班", 199.0) }
        server.markOrderPaid(order.orderNo)
        val bought = courseDetail(701)
        assertTrue(shows(bought, "已购"))
        assertEquals(View.GONE, bought.findViewById<View>(R.id.pay).visibility)
        row(textIn(bought.window.decorView, "第2讲 会计要素")!!).performClick()
        assertEquals(View.VISIBLE, bought.findViewById<View>(R.id.detailPlayer).visibility)
    }

    // ---- helpers ----

    /** Eleven more courses in the first category, titled 加练课1 to 加练课11: lists of them run to a second page. */
    private fun moreCourses() = synchronized(server.store) {
        (1..11).map { Course(id = server.store.id(), categoryId = 1601, title = "加练课$it").also(server.store.courses::add).title }
    }

    /** Scrolls [screen]'s list row by row, as a user reads on, until every one of [texts] has been shown. */
    private fun readsDown(screen: Activity, texts: List<String>): Boolean {
        // Scrolls and collects texts until every title has appeared or idleUntil gives up.
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val shown = mutableSetOf<String>()
        var i = 0
        // Each step scrolls to the next position, wrapping by the current item count: with 12
        // rows, step 12 goes back to row 0. itemCount is read on every step, so rows from a newly
        // loaded page join the cycle, and the texts collected in shown accumulate across steps.
        return Backend.idleUntil { list.scrollToPosition(i++ % list.adapter!!.itemCount); shown += visibleTexts(screen.window.decorView); shown.containsAll(texts) }
    }

    /** Opens a course whose detail answers only once the screen has built its pages, as over a network. */
    private fun courseDetail(id: Int) = synchronized(server.store) {
        // The store stays locked while the screen is built and for 300 ms more, so the detail's
        // answers come only after that.
        open(CourseDetailsActivity::class.java, "id" to id).also { Backend.idleUntil(300) { false } }
    }

    private fun home(mobile: String, vip: Boolean = false): MainActivity {
        // The saved login makes MainActivity start signed in, and the vip flag is set on the
        // server before any screen asks for it.
        Backend.savedLogin(mobile)
        if (vip) server.setVip(mobile, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the user and all three category lists, because the tiles' screens read them
        // from App.
        assertTrue(Backend.idleUntil {
            App.loginEntity != null && App.articleCategoryList.isNotEmpty() && App.courseCategoryList.isNotEmpty() && App.downloadCategoryList.isNotEmpty()
        })
        nextIntent(null)
        return main
    }

    /** Opens the screen of [cls] through the home tile [tile], as the user [mobile] taps it. */
    private fun <T : Activity> fromHome(mobile: String, tile: Int, cls: Class<T>): T {
        home(mobile).findViewById<View>(tile).performClick()
        return next(cls)
    }

    private fun preview(id: Int): DocumentCustomPreviewActivity {
        grantStorage()
        val url = server.baseUrl + "static/res$id.pdf"
        // The cached copy is deleted so the wait below shows that this preview downloaded the file
        // itself.
        url.file().delete()
        val preview = open(DocumentCustomPreviewActivity::class.java, "path" to url, "canReadNum" to 3, "id" to id, "canDownload" to true, "type" to "pdf")
        assertTrue(Backend.idleUntil { url.file().length() > 0 })
        return preview
    }

    /**
     * Grants both storage permissions on the application's shadow, which the download and preview
     * tests call before saving or reading files.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Keeps only the user's course orders, so mall orders are left out.
     */
    private fun courseOrders(mobile: String) = synchronized(server.store) {
        server.store.orders.filter { it.kind == "course" && it.userId == server.store.userByMobile(mobile)!!.id }
    }
}
