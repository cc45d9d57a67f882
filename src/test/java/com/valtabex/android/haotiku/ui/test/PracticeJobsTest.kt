/*
 * Walks each practice entry end to end under Robolectric. logIn creates a server user, with VIP or
 * coins if asked, and signs in through LoginActivity. A list screen is then built and its rows
 * tapped by visible text, and the QuestionActivity Intent that results is checked for its source
 * and source_id extras. That Intent is launched and the ids loaded into Question.dataBeans are
 * compared with the expected ones. Started screens are read through nextStarted, which skips
 * Robolectric's own permission screens. Answers, favourites and comments that no screen in the
 * test produced are seeded with api under Constant.TOKEN, so those calls must follow logIn. Coin
 * balances are re-read from the server to prove what was or was not charged.
 */
package com.valtabex.android.haotiku.ui.test

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.test.chapter.ChapterPracticeActivity
import com.valtabex.android.haotiku.ui.test.collection.CollectionQuestionActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentX5PreviewActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantDetailsActivity
import com.valtabex.android.haotiku.ui.test.question.Question
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.valtabex.android.haotiku.ui.test.real.RealTestPaperActivity
import com.valtabex.android.haotiku.ui.test.special.ModulePracticeFragment
import com.valtabex.android.haotiku.ui.test.special.SpecialPracticeActivity
import com.valtabex.android.haotiku.ui.test.subjective.SubjectiveActivity
import com.valtabex.android.haotiku.ui.test.teacher.TopTeacherActivity
import com.valtabex.android.haotiku.ui.test.wrong.WrongTopicActivity
import com.valtabex.android.haotiku.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.net.URLEncoder

/** Jobs 19-33: the practice entries, papers, VIP sets, key points, favourites and the wrong-topics book. */
@RunWith(RobolectricTestRunner::class)
class PracticeJobsTest {

    @Before
    fun setUp() = Backend.reset()

    @Test
    fun job19ChapterPractice() {
        // Chapter practice must send source 1 with the section's id, 11. The chapter row expands
        // and the section's start button launches the questions.
        logIn("13900019001")
        val screen = open(ChapterPracticeActivity::class.java)
        clickRow(screen, "第一章 总论")
        clickStart(screen, "第一节 会计概念与目标")
        openQuestions(source = 1, sourceId = 11, listOf(1, 8, 9), "会计的基本职能是")
    }

    @Test
    fun job20ModulePractice() {
        logIn("13900020001")
        val screen = open(SpecialPracticeActivity::class.java)
        clickRow(screen, "多选题专项")
        // Module practice sends source 2 with the module's id, 102, and opens the questions
        // directly from its row.
        openQuestions(source = 2, sourceId = 102, listOf(6, 7, 8), "下列各项中，属于会计要素的有")
    }

    @Test
    fun job21KnowledgePointPractice() {
        logIn("13900021001")
        val screen = open(SpecialPracticeActivity::class.java)
        // The second pager page holds the knowledge-point tree, walked down three levels here.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        clickRow(screen, "会计要素")
        clickRow(screen, "资产")
        clickStart(screen, "流动资产")
        openQuestions(source = 3, sourceId = 2111, listOf(2), "下列各项中，属于企业资产的是")
    }

    @Test
    fun job21RowThatLostItsPointsShowsNoChildren() {
        logIn("13900021002")
        // The controller is kept so the screen can be paused and resumed later.
        val controller = Robolectric.buildActivity(SpecialPracticeActivity::class.java).setup()
        val screen = controller.get()
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        clickRow(screen, "会计要素")
        assertTrue("负债" in visibleTexts(screen.window.decorView))
        // the tree loses 会计要素's points; coming back reloads it into the same rows
        Backend.server.store.knowledge.removeIf { it.parentId == 201 }
        // Pausing and resuming brings the screen to reload the tree. The wait allows up to 3 s for
        // the stale child to vanish.
        controller.pause().resume()
        assertTrue(Backend.idleUntil(3000) { "负债" !in visibleTexts(screen.window.decorView) })
    }

    @Test
    fun job20And25RefreshSpinnersStopWhenOffline() {
        logIn("13900020002")
        // The backend goes offline before any screen is built, so every load fails.
        Backend.offline()
        // These three screens are only built offline; nothing further is asserted on them.
        listOf(ChapterPracticeActivity::class.java, WrongTopicActivity::class.java, RealTestPaperActivity::class.java).forEach { open(it) }
        val modules = open(SpecialPracticeActivity::class.java).supportFragmentManager.fragments.filterIsInstance<ModulePracticeFragment>().single()
        val teachers = open(TopTeacherActivity::class.java)
        val spinners = listOf(modules.requireView(), teachers.window.decorView).map { it.findViewById<SwipeRefreshLayout>(R.id.refreshLayout) }
        // Spinners are switched on by hand, so finding them all off shows that the failed refresh
        // turned them off and raised the network-failure toast.
        spinners.forEach { it.isRefreshing = true }
        modules.onRefresh()
        teachers.onRefresh()
        assertTrue(Backend.idleUntil { spinners.none { it.isRefreshing } })
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job22SubjectiveQuestions() {
        logIn("13900022001")
        // A score-10 answer to question 15 is seeded under source 4 and object 402, so the parsing
        // view shows it as the user's own answer.
        api("api/question/answerQuestion", "questionId" to "15", "userAnswer" to "借：原材料；贷：应付账款", "source" to "4", "objectId" to "402", "score" to "10")
        val screen = open(SubjectiveActivity::class.java)
        clickRow(screen, "案例分析精选")
        val q = openQuestions(source = 4, sourceId = 402, listOf(15, 16), "甲公司购入原材料一批")
        assertEquals(View.VISIBLE, q.findViewById<View>(R.id.lookParsing).visibility)
        // 查看解析 shows the reference answer; 我的答案 stays the user's own, or nothing when there is none
        q.findViewById<View>(R.id.lookParsing).performClick()
        assertTrue(Backend.idleUntil { onScreen(q, "我的答案：借：原材料；贷：应付账款") && onScreen(q, "参考答案：借：原材料 10000") })
        q.findViewById<ViewPager>(R.id.questionViewPager).currentItem = 1
        // Real wall-clock time, 600 ms, passes between the two taps on lookParsing.
        Thread.sleep(600)
        q.findViewById<View>(R.id.lookParsing).performClick()
        // Question 16 has no stored answer, so only the empty label is expected.
        assertTrue(Backend.idleUntil { "我的答案：" in visibleTexts(q.window.decorView) })
    }

    @Test
    fun job23RandomPractice() {
        logIn("13900023001")
        // Random practice uses source 5 with no source id. Its ids vary between runs, so null
        // skips the order check; ten distinct ids and the first title's opening six characters are
        // checked instead.
        val q = openQuestions(source = 5, sourceId = 0, null, intent = homeTile(R.id.randomLayout)!!)
        assertEquals(10, shownIds().distinct().size)
        assertTrue(onScreen(q, Question.dataBeans[0].title!!.take(6)))
    }

    @Test
    fun job24PaperBoughtWithCoinsOpensTimedExam() {
        // 30 coins against a price of 20 should leave 10, which is checked once the exam is open.
        logIn("13900024001", coins = 30)
        val screen = open(RealTestPaperActivity::class.java)
        clickRow(screen, "2022年会计基础真题")
        assertTrue(onScreen(screen, "本真题需花费20.0学习币，确定购买吗?"))
        screen.findViewById<View>(R.id.pay).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "购买成功" })
        val intent = started(QuestionActivity::class.java)
        assertTrue(intent.getBooleanExtra("isTest", false))
        val q = openQuestions(source = 6, sourceId = 602, listOf(2, 3, 7, 10, 14), intent = intent)
        assertEquals(View.VISIBLE, q.findViewById<View>(R.id.timerLayout).visibility)
        assertEquals(10, coins())
        // Backing out before finishing shows the unfinished prompt; button1 confirms, and the
        // screen finishes.
        q.onBackPressed()
        assertTrue(onScreen(q, "您还未答完题"))
        q.findViewById<View>(R.id.button1).performClick()
        assertTrue(q.isFinishing)
    }

    @Test
    fun job24PaperRefusedWithoutEnoughCoinsOffersRecharge() {
        logIn("13900024002", coins = 5)
        val screen = open(RealTestPaperActivity::class.java)
        clickRow(screen, "2022年会计基础真题")
        // 5 coins is below the price of 20, so the purchase is refused and the balance stays 5.
        refusedToRecharge(screen, "本真题需花费20.0学习币，您当前学习币小于所需学习币", coinsLeft = 5)
        // the server keeps the paper closed too
        assertTrue(api("api/question/getExamPaperQuestion", "examPaperId" to "602").contains("请先购买该试卷"))
    }

    @Test
    fun paperPriceForVipIsVipCoin() {
        // A VIP with 10 coins is charged the VIP price of 10 for the first paper.
        logIn("13900024003", vip = true, coins = 10)
        val screen = open(RealTestPaperActivity::class.java)
        clickRow(screen, "2022年会计基础真题")
        assertTrue(onScreen(screen, "本真题需花费10.0学习币，确定购买吗?"))
        // The dialog is closed unpaid. The paper on the second page then opens with no charge, so
        // the balance is still 10.
        screen.findViewById<View>(R.id.close).performClick()
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        clickRow(screen, "2024年考前预测卷（一）")
        openQuestions(source = 6, sourceId = 603, listOf(1, 4, 6, 8, 11, 13, 15))
        assertEquals(10, coins())
    }

    @Test
    fun job25FamousTeacherQuestions() {
        logIn("13900025001", vip = true)
        // The intent from the tile is passed to started, which only checks its class and hands it
        // back.
        val screen = Robolectric.buildActivity(TopTeacherActivity::class.java, started(TopTeacherActivity::class.java, homeTile(R.id.topTeacherLayout))).setup().get()
        clickRow(screen, "李老师考点串讲")
        openQuestions(source = 7, sourceId = 502, listOf(4, 5, 8, 15), "“应付账款”账户属于")
    }

    @Test
    fun vipSetsRefuseNonVip() {
        logIn("13900025002")
        // Each tile gets a fresh MainActivity. A non-VIP tap must show the upgrade prompt and
        // start nothing.
        for (tile in listOf(R.id.topTeacherLayout, R.id.featuresWrongQuestionsLayout, R.id.must600Layout, R.id.importantLayout)) {
            val main = open(MainActivity::class.java)
            main.findViewById<View>(tile).performClick()
            assertTrue(onScreen(main, "升级Vip, 就可以解锁新功能哦!"))
            assertNull(nextStarted())
        }
    }

    @Test
    fun job26FeaturedErrorProne() {
        logIn("13900026001", vip = true)
        // The error-prone set opens from its tile with source 8 and no source id.
        openQuestions(source = 8, sourceId = 0, listOf(1, 2, 6, 7, 9, 11), intent = homeTile(R.id.featuresWrongQuestionsLayout)!!)
    }

    @Test
    fun job27MustDo600() {
        logIn("13900027001", vip = true)
        // The must-do set opens from its tile with source 9 and no source id.
        openQuestions(source = 9, sourceId = 0, listOf(1, 3, 4, 6, 8, 10), intent = homeTile(R.id.must600Layout)!!)
    }

    @Test
    fun job28DiscussionQuestions() {
        logIn("13900028001")
        // A comment of type 0 on question 5 is what puts it in the discussed list, opened with
        // source 13.
        api("api/question/comment", "questionId" to "5", "content" to "记账规则怎么记", "type" to "0")
        val q = openQuestions(source = 13, sourceId = 0, listOf(5), intent = homeTile(R.id.discussLayout)!!)
        assertEquals("讨论的题", q.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals(View.GONE, q.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test
    fun job29KeyPointsTreeDetailAndPractice() {
        logIn("13900029001", vip = true)
        // An answer to question 2 under source 10 and point 3111 is seeded before the tree is
        // opened, which it is expected to show as mastered.
        api("api/question/answerQuestion", "questionId" to "2", "userAnswer" to "C", "source" to "10", "objectId" to "3111")
        val tree = Robolectric.buildActivity(ImportantActivity::class.java, started(ImportantActivity::class.java, homeTile(R.id.importantLayout))).setup().get()
        clickRow(tree, "会计要素的确认")
        clickRow(tree, "资产的特征")
        assertTrue(onScreen(tree, "已掌握"))
        clickStart(tree, "资产的确认条件")
        val detailIntent = started(ImportantDetailsActivity::class.java)
        assertEquals(311, detailIntent.getIntExtra("id", 0))
        val detail = Robolectric.buildActivity(ImportantDetailsActivity::class.java, detailIntent).setup().get()
        // the WebView stand-in loads nothing, so the bundled page is reported finished as a WebView would
        val web = detail.findViewById<WebView>(R.id.webView)
        // The detail screen first loads its bundled asset page, and the test reports that page
        // finished itself.
        assertEquals("file:///android_asset/important.html", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(Backend.idleUntil { onScreen(detail, "资产的确认条件") })
        // Once the page is finished the content is pushed in through a javascript: URL.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:allChange"))
        detail.findViewById<View>(R.id.questions).performClick()
        val q = openQuestions(source = 10, sourceId = 3111, listOf(2))
        // the question's chip of that leaf point opens it as the tree does
        val list = q.findViewById<RecyclerView>(R.id.recyclerView)
        var i = 0
        // Scrolls to positions 0, 1, 2 and so on, wrapping through the item count with the modulo,
        // until the chip for the leaf point comes into view.
        assertTrue(Backend.idleUntil { list.scrollToPosition(i++ % list.adapter!!.itemCount); "资产的确认条件" in visibleTexts(q.window.decorView) })
        clickRow(q, "资产的确认条件")
        val chip = started(ImportantDetailsActivity::class.java)
        // The chip must open the detail with id 311 at index 0, the same as the tree does.
        assertEquals(listOf(311, 0), listOf(chip.getIntExtra("id", 0), chip.getIntExtra("index", -1)))
    }

    @Test
    fun job29KeyPointButtonsWaitForThePoints() {
        logIn("13900029002")
        val detail = Robolectric.buildActivity(ImportantDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ImportantDetailsActivity::class.java).putExtra("id", 301).putExtra("index", 1)).setup().get()
        detail.findViewById<View>(R.id.questions).performClick()
        detail.findViewById<View>(R.id.last).performClick()
        // Before the page has finished, neither the questions button nor the previous button does
        // anything.
        assertNull(nextStarted())
        val web = detail.findViewById<WebView>(R.id.webView)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(Backend.idleUntil { onScreen(detail, "收入的特征") })
        // From index 1 the previous button moves back to the earlier point.
        detail.findViewById<View>(R.id.last).performClick()
        assertTrue(onScreen(detail, "资产的特征"))
    }

    @Test
    fun job30FavouritesByType() {
        logIn("13900030001")
        api("api/question/favorites", "questionId" to "6")
        // Questions 6 and 9 are seeded as favourites; the multiple-choice row, type 1 under source
        // 11, must hold only question 6.
        api("api/question/favorites", "questionId" to "9")
        val screen = open(CollectionQuestionActivity::class.java)
        clickRow(screen, "多选题")
        openQuestions(source = 11, sourceId = 1, listOf(6), "下列各项中，属于会计要素的有")
    }

    @Test
    fun job31ExportFavouritesPdfPaidWithCoins() {
        // 12 coins against an export price of 10 for both types should leave 2.
        logIn("13900031001", coins = 12)
        api("api/question/favorites", "questionId" to "1")
        api("api/question/favorites", "questionId" to "6")
        val screen = open(CollectionQuestionActivity::class.java)
        assertTrue(Backend.idleUntil { onScreen(screen, "单选题") })
        // rightLayout enters selection mode, and allSelected picks every type before export.
        screen.findViewById<View>(R.id.rightLayout).performClick()
        screen.findViewById<View>(R.id.allSelected).performClick()
        screen.findViewById<View>(R.id.export).performClick()
        assertTrue(Backend.idleUntil { onScreen(screen, "本次导出需花费10学习币，确定购买吗?") })
        screen.findViewById<View>(R.id.pay).performClick()
        val pdf = exportedPdf()
        // ISO_8859_1 maps every byte to one character, so the file's header can be compared as
        // text.
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        assertEquals(2, coins())
    }

    @Test
    fun exportRefusedWithoutEnoughCoins() {
        // 3 coins is below the price of 5 for one type, so the export must be refused.
        logIn("13900031002", coins = 3)
        api("api/question/favorites", "questionId" to "1")
        val screen = open(CollectionQuestionActivity::class.java)
        assertTrue(Backend.idleUntil { onScreen(screen, "单选题") })
        screen.findViewById<View>(R.id.rightLayout).performClick()
        clickRow(screen, "单选题")
        screen.findViewById<View>(R.id.export).performClick()
        refusedToRecharge(screen, "本次导出需花费5学习币，您当前学习币小于所需学习币", coinsLeft = 3)
        // The server refuses the download of type 0 as well.
        assertTrue(api("api/question/downloadFavorites", "types" to "0").contains("请先购买下载权限"))
    }

    @Test
    fun job32WrongTopicsBookWithRemoveSwitch() {
        logIn("13900032001")
        // A wrong answer A to question 9 is seeded so that it lands in the wrong-topics book.
        api("api/question/answerQuestion", "questionId" to "9", "userAnswer" to "A", "source" to "1", "objectId" to "11")
        val book = Robolectric.buildActivity(WrongTopicActivity::class.java).setup()
        val screen = book.get()
        // The first CompoundButton inside topLayout is the remove switch, which starts off.
        val switch = findAll(screen.findViewById(R.id.topLayout)).filterIsInstance<CompoundButton>().first()
        assertFalse(switch.isChecked)
        switch.performClick()
        assertTrue(App.IS_CLOSE)
        // Switching it on sets App.IS_CLOSE and persists question_close_key in the local cache.
        assertTrue(screen.getLocalCache("question_close_key", false))
        clickRow(screen, "判断题")
        val q = openQuestions(source = 12, sourceId = 2, listOf(9), "会计主体一定是法律主体")
        // the book's question comes unanswered; answered right with the switch on, it leaves the book
        clickRow(q, "错误")
        assertTrue(Backend.idleUntil { Backend.server.store.wrongBook.isEmpty() })
        // Pause and resume reload the book, so the emptied type's row disappears.
        book.pause().resume()
        assertTrue(Backend.idleUntil { !onScreen(screen, "判断题") })
    }

    @Test
    fun job33ExportWrongTopicsPdf() {
        logIn("13900033001", vip = true)
        api("api/question/answerQuestion", "questionId" to "1", "userAnswer" to "D", "source" to "1", "objectId" to "11")
        val screen = open(WrongTopicActivity::class.java)
        assertTrue(Backend.idleUntil { onScreen(screen, "单选题") })
        screen.findViewById<View>(R.id.rightLayout).performClick()
        screen.findViewById<View>(R.id.allSelected).performClick()
        // In this book, allDelete is the tap that starts the PDF export checked below.
        screen.findViewById<View>(R.id.allDelete).performClick()
        val pdf = exportedPdf()
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun exportWithNothingSelectedAsksForAType() {
        logIn("13900033002")
        api("api/question/answerQuestion", "questionId" to "1", "userAnswer" to "D", "source" to "1", "objectId" to "11")
        val screen = open(WrongTopicActivity::class.java)
        assertTrue(Backend.idleUntil { onScreen(screen, "单选题") })
        screen.findViewById<View>(R.id.rightLayout).performClick()
        // With no type selected, the export stops at a toast and starts no screen.
        screen.findViewById<View>(R.id.allDelete).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "请选择要导出的分类" })
        assertNull(nextStarted())
    }

    // --- helpers -------------------------------------------------------------------------------

    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Signs in through the login screen, as a user does; the server gives VIP or coins first. */
    private fun logIn(mobile: String, vip: Boolean = false, coins: Int = 0) {
        // Every user shares the password 123456, which the login form below types in.
        Backend.server.createUser(mobile, "123456")
        if (vip) Backend.server.setVip(mobile, true)
        if (coins > 0) Backend.server.giveCoins(mobile, coins)
        val app = RuntimeEnvironment.getApplication()
        // A test area and the storage permissions are set on the application before any screen is
        // built.
        app.localCache(App.TEST_AREA_KEY, "青岛市")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.phoneEdit).setText(mobile)
        login.findViewById<EditText>(R.id.passwordEdit).setText("123456")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(Backend.idleUntil { App.loginEntity != null })
        // Every screen the login started is drained; nextStarted returns null once none are left,
        // because generateSequence stops at its first null.
        while (nextStarted() != null) Unit
    }

    /** Calls the server as the signed-in user (for what other screens would have done before). */
    private fun api(path: String, vararg params: Pair<String, String>): String {
        // The token is appended after the given pairs, and only the values are URL-encoded.
        val query = (params.toList() + ("token" to Constant.TOKEN)).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return URL("${Backend.server.baseUrl}$path?$query").readText()
    }

    /** The signed-in user's coins as the server holds them. */
    private fun coins(): Int = JsonParser.parseString(api("api/user/getUserIndex")).asJsonObject["data"].asJsonObject["coin"].asDouble.toInt()

    /** Taps the tile on the home tab and returns the screen it starts. */
    private fun homeTile(id: Int): Intent? {
        val main = open(MainActivity::class.java)
        // Startup screens are drained first, so the intent returned is the one the tile started,
        // or null when it started none.
        while (nextStarted() != null) Unit
        main.findViewById<View>(id).performClick()
        return nextStarted()
    }

    /** The next screen started, the platform's permission dialog left out. */
    private fun nextStarted(): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .firstOrNull { it.component?.className?.startsWith("org.robolectric") != true && it.`package` != "org.robolectric.permissioncontroller" }

    private fun started(screen: Class<out Activity>, intent: Intent? = null): Intent {
        var next = intent
        // A given intent is kept as is; otherwise nextStarted is polled until some screen has been
        // started.
        Backend.idleUntil { next = next ?: nextStarted(); next != null }
        assertEquals(screen.name, next?.component?.className)
        return next!!
    }

    /** Opens the question screen from [intent] and waits for its questions to arrive. */
    private fun openQuestions(source: Int, sourceId: Int, ids: List<Int>?, title: String? = null,
                              intent: Intent = started(QuestionActivity::class.java)): QuestionActivity {
        // The intent must target QuestionActivity with the expected source and source_id; a
        // missing source_id reads as 0.
        assertEquals(QuestionActivity::class.java.name, intent.component?.className)
        assertEquals(source, intent.getIntExtra("source", 0))
        assertEquals(sourceId, intent.getIntExtra("source_id", 0))
        val q = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        // The counter shows "/" followed by the question count once questions are loaded. The
        // non-empty check rules out an early "/0".
        assertTrue(Backend.idleUntil { q.findViewById<TextView>(R.id.tv_numbers).text.toString() == "/${Question.dataBeans.size}" && Question.dataBeans.isNotEmpty() })
        // A further 500 ms lets the first page settle before the texts are read.
        Backend.idleUntil(500) { false }
        ids?.let { assertEquals(it, shownIds()) }
        title?.let { assertTrue(onScreen(q, it)) }
        return q
    }

    private fun shownIds() = Question.dataBeans.map { it.id }

    /**
     * Matches when the text appears anywhere inside any visible string.
     */
    private fun onScreen(activity: Activity, text: String) = visibleTexts(activity.window.decorView).any { text in it }

    /**
     * Lists the view and all its descendants depth-first, with the parent before its children.
     */
    private fun findAll(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else emptyList()

    private fun textView(activity: Activity, text: String): View {
        var found: View? = null
        Backend.idleUntil {
            // Only shown TextViews count. After trimming, the text must equal the target or end
            // with a space and the target, so "1 判断题" matches "判断题".
            found = findAll(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString().trim().let { t -> t == text || t.endsWith(" $text") } }
            found != null
        }
        // On failure the message lists every visible text to show what was on screen.
        assertNotNull("no row \"$text\" on ${visibleTexts(activity.window.decorView)}", found)
        return found!!
    }

    /** Taps the list row that shows [text]. */
    private fun clickRow(activity: Activity, text: String) {
        var v = textView(activity, text)
        // Climbs to the child of the nearest RecyclerView, so the click reaches the item view.
        // With no RecyclerView above, it stops at the topmost View.
        while ((v.parent as? View)?.let { it !is RecyclerView } == true) v = v.parent as View
        v.performClick()
        // 300 ms are let pass after every row tap.
        Backend.idleUntil(300) { false }
    }

    /** Taps the start button of the row that shows [text]. */
    private fun clickStart(activity: Activity, text: String) {
        var v = textView(activity, text)
        // Climbs until an ancestor contains a start view, then taps that row's button.
        while (v.findViewById<View>(R.id.start) == null) v = v.parent as View
        v.findViewById<View>(R.id.start).performClick()
    }

    /** The coin check refuses: the dialog asks for a recharge, its button opens the coin screen, nothing is paid. */
    private fun refusedToRecharge(screen: Activity, prompt: String, coinsLeft: Int) {
        assertTrue(Backend.idleUntil { onScreen(screen, prompt) })
        // Even when refused, the dialog's pay button opens MyCoinActivity to recharge.
        screen.findViewById<View>(R.id.pay).performClick()
        assertEquals(MyCoinActivity::class.java.name, nextStarted()?.component?.className)
        // The server balance must be unchanged after the refusal.
        assertEquals(coinsLeft, coins())
    }

    /** Waits for the export to open the PDF reader and returns the file it shows. */
    private fun exportedPdf(): File {
        val reader = started(DocumentX5PreviewActivity::class.java)
        // The export must open the reader with type pdf and a path to a local file.
        assertEquals("pdf", reader.getStringExtra("type"))
        val shown = Robolectric.buildActivity(DocumentX5PreviewActivity::class.java, reader).setup().get()
        assertTrue(onScreen(shown, "文档预览"))
        // The file must exist with content; length is 0 for a missing file.
        return File(reader.getStringExtra("path")!!).also { assertTrue(it.length() > 0) }
    }
}
