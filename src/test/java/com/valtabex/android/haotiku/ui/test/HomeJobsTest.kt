/*
 * Checks the home tab of MainActivity under Robolectric against the in-process Backend. Each test
 * either signs a user in or stays signed out, builds MainActivity, finds its single TestFragment,
 * and waits with Backend.idleUntil until the home data has arrived. Taps on previews, banner
 * pages, ticker items, share tiles and the scan tile are then judged by what they cause: the
 * Intent read off the activity's shadow, a toast, or a dialog. The api helper seeds server state
 * over plain HTTP with a token, as another client would. setUp clears the backend and the App-wide
 * home fields so that each test's waits start from empty values.
 */
package com.valtabex.android.haotiku.ui.test

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gongwen.marqueen.SimpleMarqueeView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity
import com.valtabex.android.haotiku.ui.test.article.ArticleDetailsActivity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.valtabex.android.haotiku.visibleTexts
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.net.URLEncoder

/** Jobs 14 to 18: the home tab. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @Before
    fun setUp() {
        Backend.reset()
        // The advertisement, news, HELP and WITHDRAWAL_RULES fields are what openHome and the
        // dashboard test poll on. Clearing them stops values left by an earlier test from
        // satisfying those waits at once.
        App.advertise = null
        App.news = ArrayList()
        App.HELP = ""
        App.WITHDRAWAL_RULES = ""
    }

    /** Calls a server route as the app would with [token]. */
    private fun api(token: String, path: String, vararg params: Pair<String, Any>) =
        URL(Backend.server.baseUrl + path + "?token=" + token +
            params.joinToString("") { "&" + it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }).readText()

    /**
     * Pairs the activity, which records the screens started through its shadow, with the home
     * fragment whose view holds the tiles. Lookups by id search only inside the fragment's view.
     */
    private class Home(val main: MainActivity, val fragment: TestFragment) {
        fun view(id: Int): View = fragment.requireView().findViewById(id)
        fun texts() = visibleTexts(fragment.requireView())
        /** Taps [id] after the tiles' shared 500 ms debounce has passed. */
        fun tap(id: Int) {
            // The condition never holds, so this waits the full 700 ms. That clears the 500 ms
            // debounce with room to spare; without it, a tap soon after an earlier one would be
            // ignored.
            Backend.idleUntil(700) { false }
            view(id).performClick()
        }
    }

    private fun openHome(mobile: String): Home {
        // The saved login is stored before MainActivity is built, so the activity starts already
        // signed in.
        Backend.savedLogin(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = Home(main, main.supportFragmentManager.fragments.filterIsInstance<TestFragment>().single())
        // News, the advertisement and the login entity all being set shows that the home requests
        // have returned.
        assertTrue(Backend.idleUntil { App.news.isNotEmpty() && App.advertise != null && App.loginEntity != null })
        // Draining the screens started during startup means later checks see only what the test
        // itself triggers.
        startedScreens(main)
        return home
    }

    /**
     * Reads a private badge field of the fragment by reflection, then that badge's own private int
     * field number. Either lookup throws NoSuchFieldException if its field is absent.
     */
    private fun badge(fragment: TestFragment, field: String): Int {
        val badge = TestFragment::class.java.getDeclaredField(field).apply { isAccessible = true }.get(fragment)
        return badge.javaClass.getDeclaredField("number").apply { isAccessible = true }.getInt(badge)
    }

    @Test
    fun job14HomeDashboard() {
        // One favourite and one answer that counts as incorrect are seeded before the home is
        // opened, so both badges should read 1 once it loads.
        val token = Backend.savedLogin("13900000141")
        api(token, "api/question/favorites", "questionId" to 1)
        api(token, "api/question/answerQuestion", "questionId" to 1, "source" to 1, "objectId" to 1, "userAnswer" to "D")
        val home = openHome("13900000141")
        // Texts, withdrawal rules and both badge counts arrive from separate requests, so they are
        // polled together until all hold.
        assertTrue(Backend.idleUntil {
            home.texts().containsAll(listOf("青岛市教师招聘考试", "题库新增2024年预测卷", "会计基础精讲班", "财经法规冲刺班",
                "2024年会计资格考试时间公布", "预付账款为什么属于资产而不是负债？")) && App.WITHDRAWAL_RULES.isNotEmpty() &&
                badge(home.fragment, "favoritesCountBadge") == 1 && badge(home.fragment, "incorrectCountBadge") == 1
        })
        // The agreement fields are not cleared in setUp, so they are checked once after the wait
        // rather than polled.
        assertTrue(App.USER_AGREEMENT.contains("用户服务协议") && App.PRIVACY_AGREEMENT.contains("隐私政策"))
        assertTrue(App.HELP.contains("帮助中心") && App.WITHDRAWAL_RULES.contains("提现规则"))
        assertEquals(listOf("考试动态", "备考经验", "政策解读"), App.articleCategoryList.map { it.name })
        // Constant.DOMAIN is expected to be the server base URL followed by upload/.
        assertEquals(Backend.server.baseUrl + "upload/", Constant.DOMAIN)

        // Each preview opens its own screen.
        val opened = listOf(R.id.recommendedCourseRecycler, R.id.articleCenterRecycler, R.id.questionsRecycler).map {
            // Each preview tap waits out the same shared debounce as Home.tap.
            Backend.idleUntil(700) { false }
            (home.view(it) as RecyclerView).getChildAt(0).performClick()
            // nextStartedActivity removes the intent it returns, so each step of the map gets the
            // intent from its own click.
            shadowOf(home.main).nextStartedActivity
        }
        assertEquals(listOf(CourseDetailsActivity::class.java.name, ArticleDetailsActivity::class.java.name, ResponseActivity::class.java.name),
            opened.map { it.component?.className })
        // 701 and 1101 are the ids of the first course and the first article that the backend
        // serves.
        assertEquals(701, opened[0].getIntExtra("id", 0))
        assertEquals(1101, opened[1].getIntExtra("id", 0))
        assertTrue(opened[2].getBooleanExtra("isShowQuestion", false))

        // Someone asks a new question; pulling the list down shows it.
        val other = Backend.server.createUser("13900000142", "123456")
        // A second user's token posts the question, so it reaches the list only through the
        // refresh.
        api(other, "api/question/ask", "questionId" to 3, "content" to "资产和费用怎么区分？")
        val refresh = home.view(R.id.refreshLayout) as SwipeRefreshLayout
        // The spinner is switched on by hand, so finding it off later shows that onRefresh's
        // reload turned it off.
        refresh.isRefreshing = true
        home.fragment.onRefresh()
        assertTrue(Backend.idleUntil { "资产和费用怎么区分？" in home.texts() && !refresh.isRefreshing })
    }

    @Test
    fun job14LoggedOutHomeLoadsOnlyTheAgreements() {
        App.HELP = ""
        App.advertise = null
        // No savedLogin call is made, so MainActivity starts signed out.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<TestFragment>().single()
        assertTrue(Backend.idleUntil { App.PRIVACY_AGREEMENT.contains("隐私政策") })
        // The extra 1.5 s after the agreements arrive gives any late help or advertisement request
        // time to land before those fields are asserted still empty.
        Backend.idleUntil(1500) { false }
        assertEquals("", App.HELP)
        assertEquals(null, App.advertise)
        assertTrue("会计基础精讲班" !in visibleTexts(fragment.requireView()))
    }

    @Test
    fun job15BannerAndAdvertisementLinks() {
        val home = openHome("13900000151")
        // The Banner's first child is its pager; three pages are expected.
        val pager = (home.view(R.id.banner) as Banner).getChildAt(0) as ViewGroup
        assertTrue(Backend.idleUntil { pager.childCount == 3 })
        // Every page is clicked without assuming their order, which is why each target screen is
        // then picked out with single.
        val opened = (0 until pager.childCount).map {
            pager.getChildAt(it).performClick()
            shadowOf(home.main).nextStartedActivity
        }
        val vip = opened.single { it.component?.className == OpenVipActivity::class.java.name }
        val course = opened.single { it.component?.className == CourseDetailsActivity::class.java.name }
        val document = opened.single { it.component?.className == DocumentWebPreviewActivity::class.java.name }
        // The VIP page starts its screen with no extras at all, or an empty bundle.
        assertTrue(vip.extras == null || vip.extras!!.isEmpty)
        assertEquals(701, course.getIntExtra("id", 0))
        assertEquals(Backend.server.baseUrl + "static/outline.pdf", document.getStringExtra("path"))
        assertEquals("考试大纲下载", document.getStringExtra("title"))

        // The a5 slot on the result screen counts the click and follows its link.
        val result = Robolectric.buildActivity(TestResultActivity::class.java, Intent()
            .putIntegerArrayListExtra("ids", arrayListOf(1)).putExtra("correctNum", 1).putExtra("wrongNum", 0)).setup().get()
        // adView on TestResultActivity opens OpenVipActivity and also reports the click to the
        // server.
        result.findViewById<View>(R.id.adView).performClick()
        assertEquals(OpenVipActivity::class.java.name, shadowOf(result).nextStartedActivity.component?.className)
        val ad = Backend.server.store.ads.single { it.id == 1407 }
        // The click count on ad 1407 in the backend store rises only after that report completes,
        // so it is polled.
        assertTrue(Backend.idleUntil { ad.clickCount == 1 })
    }

    @Test
    fun job16NewsTicker() {
        val home = openHome("13900000161")
        val marquee = home.view(R.id.marqueeView) as SimpleMarqueeView<*>
        // Three news items are expected in the ticker.
        assertTrue(Backend.idleUntil { marquee.childCount == 3 })
        // The newest item links nowhere; the oldest links to its document.
        marquee.getChildAt(0).performClick()
        // The newest item, at child 0, starts no screen at all.
        assertEquals(emptyList<String>(), startedScreens(home.main))
        marquee.getChildAt(2).performClick()
        val document = shadowOf(home.main).nextStartedActivity
        assertEquals(DocumentWebPreviewActivity::class.java.name, document.component?.className)
        assertEquals(Backend.server.baseUrl + "static/notice1201.pdf", document.getStringExtra("path"))
        assertEquals("2024年会计资格考试报名通知", document.getStringExtra("title"))
    }

    @Test
    fun job17InviteByShareWithoutQq() {
        val home = openHome("13900000171")
        // The share cannot complete under Robolectric, so each tile is expected to end in its own
        // failure toast.
        home.tap(R.id.qqShare)
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "QQ分享失败" })
        home.tap(R.id.qzoneShare)
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "QQ空间分享失败" })
    }

    @Test
    fun job17ShareNeedsLogin() {
        // No login is saved, so the share tile must refuse: it shows a toast and starts only
        // LoginActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<TestFragment>().single()
        // Screens started during startup are drained so the later list holds just what the tap
        // started.
        startedScreens(main)
        fragment.requireView().findViewById<View>(R.id.wxShare).performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(LoginActivity::class.java.name), startedScreens(main))
    }

    /** Taps scan and hands [code] back as the camera would. */
    private fun scan(home: Home, code: String) {
        // The scan tile must use startActivityForResult. receiveResult then delivers RESULT_OK
        // with the code under QRCODE_CODE, as the camera screen would.
        home.tap(R.id.scanLayout)
        val request = shadowOf(home.main).nextStartedActivityForResult
        assertEquals(QRCodeActivity::class.java.name, request.intent.component?.className)
        // QRCodeActivity must be the only screen the tap started.
        assertEquals(listOf(QRCodeActivity::class.java.name), startedScreens(home.main))
        shadowOf(home.main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(QRCodeActivity.QRCODE_CODE, code))
    }

    /**
     * Builds a scan string by putting the raw JSON after the question mark of the prefix the app
     * accepts, with no encoding.
     */
    private fun code(json: String) = "https://api.quizbank.example/scan?$json"

    @Test
    fun job18ScanQuestionCode() {
        val home = openHome("13900000181")
        // The id is sent as the string "2" and must arrive as the int extra 2.
        scan(home, code("""{"id":"2","type":"question","vip":false}"""))
        val question = shadowOf(home.main).nextStartedActivity
        assertEquals(SingleQuestionActivity::class.java.name, question.component?.className)
        assertEquals(2, question.getIntExtra("id", 0))
        assertTrue(question.getBooleanExtra("isScan", false) && question.getBooleanExtra("isLook", false))
    }

    @Test
    fun job18VipVideoCodeNeedsVip() {
        val home = openHome("13900000182")
        scan(home, code("""{"id":"903","type":"video","vip":true}"""))
        // A non-VIP user gets the upgrade prompt in a dialog on the window.
        assertTrue("该视频为VIP专用, 请升级!" in visibleTexts(home.main.window.decorView))
        // The one-second wait makes sure no screen is started late after the prompt.
        Backend.idleUntil(1000) { false }
        assertEquals(emptyList<String>(), startedScreens(home.main))
    }

    @Test
    fun job18VipVideoCodePlaysForVip() {
        Backend.server.createUser("13900000183", "123456")
        // VIP is set on the server before openHome, so the login the app loads already carries it.
        Backend.server.setVip("13900000183", true)
        val home = openHome("13900000183")
        scan(home, code("""{"id":"903","type":"video","vip":true}"""))
        // The video screen starts only after a server round trip, hence the wait before reading
        // it.
        assertTrue(Backend.idleUntil { shadowOf(home.main).peekNextStartedActivity() != null })
        val video = shadowOf(home.main).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component?.className)
        assertEquals(Backend.server.baseUrl + "static/video903.mp4", video.getStringExtra("url"))
        assertEquals("六大会计要素速记", video.getStringExtra("title"))
    }

    @Test
    fun job18ForeignCodeIsRefused() {
        val home = openHome("13900000184")
        // A valid payload behind a foreign prefix must still be refused with the cannot-recognise
        // dialog.
        scan(home, "https://elsewhere.example/?{\"id\":\"2\",\"type\":\"question\",\"vip\":false}")
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertTrue(shadowOf(alert).message.startsWith("无法识别"))
        assertEquals(emptyList<String>(), startedScreens(home.main))
    }

    @Test
    fun job18CodeWithoutItsPayloadIsRefused() {
        val home = openHome("13900000185")
        // Three malformed codes are tried: the prefix with no query part, an empty payload, and a
        // payload that is not JSON.
        for (bad in listOf("https://api.quizbank.example/scan", code(""), code("not json"))) {
            scan(home, bad)
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(alert.isShowing && shadowOf(alert).message.startsWith("无法识别"))
            // Dismissing each dialog means the next isShowing check can only pass for a newly
            // shown one.
            alert.dismiss()
        }
        assertEquals(emptyList<String>(), startedScreens(home.main))
    }
}
