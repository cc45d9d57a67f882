/*
 * Drives the question screens under Robolectric against Backend's in-process server, and checks
 * both what the screens show and what lands in Backend.server.store. Each test logs in with its
 * own mobile number and filters store records by the returned user id. The order is always login
 * first, then openQuestions or launch, then taps, then idleUntil waits for the store or the views
 * to change. launch records every controller in screens so tearDown can end them newest first. The
 * view helpers walk only visible views, scroll lists row by row so rows get bound, and climb to
 * the nearest clickable parent before clicking.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.app.Activity
import android.content.Intent
import com.valtabex.android.common.base.WebActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.Gson
import com.valtabex.android.common.widget.CircleTextView
import com.valtabex.android.common.widget.edit.EditTextDialog
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.test.TestResultActivity
import com.valtabex.android.haotiku.ui.test.correction.TestPaperErrCorrectionActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantDetailsActivity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.common.richtext.editor.RichEditor
import com.xw.repo.BubbleSeekBar
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.ui.test.answer.AskQuestionsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 34-47: answering in QuestionActivity and its question pages, from the extras a practice entry gives. */
@RunWith(RobolectricTestRunner::class)
class QuestionJobsTest {

    /**
     * Runs before every test, so each one starts from Backend.reset and the same hint flags,
     * whatever an earlier test changed.
     */
    @Before
    fun setUp() {
        Backend.reset()
        // The first-use hints are shown once; they are job 5's, not these jobs'.
        App.IS_SHOW_COLLECTION = true
        App.IS_SHOW_WRONG = true
        App.IS_CLOSE = false
    }

    /**
     * A getter, not a stored value: each read goes through Backend.server again, so assertions see
     * whatever server Backend holds at that moment.
     */
    private val store get() = Backend.server.store

    /**
     * launch adds to this list before it calls setup(), so a screen is ended in tearDown even when
     * its setup throws.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Ends the screens a test opened, so their pages stop taking the app's events. */
    @After
    fun tearDown() = screens.asReversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** A logged-in session as the app has it: started from the launcher with a saved token, the user's index loaded. */
    private fun login(mobile: String): Int {
        // The saved login must exist before MainActivity starts, because the launcher reads it on
        // creation.
        Backend.savedLogin(mobile)
        launch(MainActivity::class.java, Intent())
        // The My tab loads the user itself; its answer lands first, or it overwrites the balance a test set later.
        assertTrue(Backend.idleUntil { Constant.IS_LOGIN && Constant.END_POINT.isNotEmpty() && App.loginEntity != null })
        // The index the My tab loaded may be older than the server's, so the user is fetched again
        // before the id is read.
        refreshUser()
        // Tests match store records against this id. For example, store.answers.any { it.userId ==
        // userId } ignores rows from other accounts.
        return App.loginEntity!!.user.id
    }

    /** Opens QuestionActivity the way ChapterPracticeActivity does and waits for its pages. */
    private fun openQuestions(vararg extras: Pair<String, Any>): QuestionActivity {
        // The class set here is set again by launch, which calls setClass on every intent it gets.
        val intent = Intent(RuntimeEnvironment.getApplication(), QuestionActivity::class.java)
        // Int and Boolean values keep their types, so the screen can read them with getIntExtra
        // and getBooleanExtra. For example, "source_id" to 11 becomes an int extra and "isTest" to
        // true becomes a boolean. Any other value is put as its toString().
        extras.forEach { (k, v) ->
            when (v) {
                is Int -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                else -> intent.putExtra(k, v.toString())
            }
        }
        val activity = launch(QuestionActivity::class.java, intent)
        // An adapter on the pager means the question list has arrived. The assertion fails if it
        // has not arrived within idleUntil's default limit.
        assertTrue(Backend.idleUntil { pager(activity).adapter != null })
        // The condition never holds and the result is ignored, so this call only waits out its
        // 1,000 limit while the pages finish building.
        Backend.idleUntil(1_000) { false }
        return activity
    }

    private fun pager(a: QuestionActivity) = a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.questionViewPager)

    /**
     * Takes the fragment the adapter gives for the current position. The cast fails on the pager's
     * last page, which job36 reads as a plain fragment.
     */
    private fun shownPage(a: QuestionActivity) = (pager(a).adapter as FragmentPagerAdapter).getItem(pager(a).currentItem) as QuestionFragment

    /**
     * Looks the list up by id on the given root. The result is null when no such view exists,
     * which singleQuestionInLookModeTakesNoAnswer waits on.
     */
    private fun list(root: View) = root.findViewById<RecyclerView>(R.id.recyclerView)

    /** Scrolls the page's list row by row, as a user does, until a row shows [text]; null when none does. */
    private fun reveal(list: RecyclerView, text: String): View? {
        // A list with no adapter counts as zero rows, so the loop is skipped and the method
        // returns null.
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            // A RecyclerView only binds rows near the visible window. Each position is therefore
            // scrolled to, and given a short wait, before find can see its views.
            list.scrollToPosition(i)
            Backend.idleUntil(100) { false }
            // The match is on exact text, so "正确答案：A" will not match a row that only contains that
            // text among other words.
            find(list) { it is TextView && it.text.toString() == text }?.let { return it }
        }
        return null
    }

    /**
     * True only if some row of the page's list shows exactly this text while the list is scrolled
     * through.
     */
    private fun shows(f: QuestionFragment, text: String) = reveal(list(f.requireView()), text) != null

    /** Taps the row part showing [text] in a question page's list, scrolling to it first. */
    private fun tapRow(list: RecyclerView, text: String) {
        // Fails the test with the missing text rather than returning, so a wrong expectation shows
        // in the stack trace.
        var v: View = reveal(list, text) ?: error("no \"$text\" in the list")
        // Labels inside a row often have no listener of their own. The climb stops at the first
        // view with one, or at the root (whose parent is not a View), and that view is clicked
        // either way.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        Backend.idleUntil(300) { false }
    }

    /** Taps the first view showing [text] under [root], or the nearest parent that takes clicks. */
    private fun tap(root: View, text: String) {
        // This first wait lets views rebuilt by an earlier tap appear before the search.
        Backend.idleUntil(300) { false }
        // The error message lists every visible text under root, so a failed tap shows what was on
        // screen instead.
        val view = find(root) { it is TextView && it.text.toString() == text } ?: error("no \"$text\" in ${visibleTexts(root)}")
        var v: View = view
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        Backend.idleUntil(300) { false }
    }

    /**
     * A depth-first, pre-order search that returns the first match in child order. A view that is
     * GONE or INVISIBLE cuts off its whole subtree, so hidden text never matches and cannot be
     * tapped.
     */
    private fun find(root: View, match: (View) -> Boolean): View? {
        if (root.visibility != View.VISIBLE) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    @Test
    fun job34AnswerChapterQuestionsIsRecordedCountedAndResumed() {
        val userId = login("13900001034")
        val a = openQuestions("source_id" to 11, "source" to 1)
        val first = shownPage(a)
        // The first page holds question id 1. "/3" means this chapter holds three questions.
        assertEquals(1, first.subDataBean.id)
        assertEquals("/3", a.findViewById<TextView>(R.id.tv_numbers).text.toString())

        // Single choice: one tap answers it; right, so the count rises and auto-next moves on.
        tap(first.requireView(), "核算和监督")
        // The answer is written by a request, so the test waits for the store rather than
        // asserting at once.
        assertTrue(Backend.idleUntil { store.answers.any { it.userId == userId && it.questionId == 1 } })
        // The first option of the single-choice question is recorded as the letter "A".
        assertEquals("A", store.answers.last { it.userId == userId }.userAnswer)
        assertEquals("1", a.findViewById<TextView>(R.id.correctNumText).text.toString())
        // A right answer with auto-next on moves the pager from index 0 to index 1.
        assertEquals(1, pager(a).currentItem)
        // Its key-point chip opens that point: the detail screen reads its parent (0, the top level) and its place there.
        tapRow(list(first.requireView()), "会计要素的确认")
        assertTrue(Backend.idleUntil { shadowOf(a).peekNextStartedActivity() != null })
        // startedIntent pops the started-activity queue up to this match, so the next check reads
        // what comes after it.
        val point = startedIntent(a, ImportantDetailsActivity::class.java)
        assertEquals(listOf(0, 0), listOf(point.getIntExtra("id", -1), point.getIntExtra("index", -1)))

        // Multiple choice: ticks, then submit; a wrong pick shows the parsing.
        val multi = shownPage(a)
        tap(multi.requireView(), "会计主体")
        tap(multi.requireView(), "持续经营")
        tap(multi.requireView(), "提交答案")
        assertTrue(Backend.idleUntil { store.answers.any { it.userId == userId && it.questionId == 8 } })
        // The picked options are joined as one string, here "AB" for the first two options ticked.
        assertEquals("AB", store.answers.last { it.userId == userId }.userAnswer)
        assertEquals("1", a.findViewById<TextView>(R.id.wrongNumText).text.toString())
        assertTrue(store.wrongBook.any { it.userId == userId && it.questionId == 8 })
        assertTrue(shows(multi, "正确答案：ABCD"))
        // The cache key is "LAST_QUESTION" followed by the source_id, here 11. It holds the title
        // of the last question answered.
        assertEquals(multi.subDataBean.title, a.getLocalCache("LAST_QUESTION11", ""))

        // The balance shown after an answer leads to the earnings.
        a.findViewById<View>(R.id.moneyLayout).performClick()
        assertEquals(MyEarningsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // Opening the chapter again resumes after the last question answered.
        a.finish()
        // The second open sends the same extras as the first.
        val again = openQuestions("source_id" to 11, "source" to 1)
        // Question index 1 was the last one answered, so the chapter reopens at index 2. The
        // correct count of 1 also carries over.
        assertEquals(2, pager(again).currentItem)
        assertEquals("1", again.findViewById<TextView>(R.id.correctNumText).text.toString())
    }

    /**
     * setClass replaces any component the intent had, so an intent taken from startedIntent opens
     * the type asked for. setup() takes the screen through create, start and resume.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).also { screens.add(it) }.setup().get()

    /**
     * Each nextStartedActivity call removes one intent from the queue, and the sequence ends at
     * null. Intents before the match are dropped, and first() throws if no intent has the class.
     */
    private fun startedIntent(from: Activity, type: Class<*>): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == type.name }

    /** Types [text] into the latest bottom input dialog and presses its button. */
    private fun typeInDialog(text: String) {
        // Only the most recently shown dialog is used, so a dialog opened later than the input
        // dialog would be typed into instead.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView
        (find(root) { it is EditText } as EditText).setText(text)
        find(root) { it is Button }!!.performClick()
    }

    /** Taps outside the dialog on top of [a], which closes it. */
    private fun tapOutsideLayer(a: Activity) {
        // The decor view's last child is taken as the layer on top. Its first child receives the
        // click.
        val decor = a.window.decorView as ViewGroup
        (decor.getChildAt(decor.childCount - 1) as ViewGroup).getChildAt(0).performClick()
        Backend.idleUntil(500) { false }
    }

    private fun refreshUser() {
        // The blocking call returns the server's current user record, balance included. The new
        // LoginEntity carries only that user, and its other fields take their defaults.
        App.loginEntity = LoginEntity(user = runBlocking { ApiServiceClient.apiService.getUserIndex().data })
    }

    @Test
    fun job35ReciteModeShowsAnswersWithoutAnswering() {
        val userId = login("13900001035")
        val a = openQuestions("source_id" to 11, "source" to 1)
        val page = shownPage(a)
        // In answer mode, an unanswered page does not show its answer.
        assertFalse(shows(page, "正确答案：A"))

        tap(a.window.decorView, "背题模式")
        assertTrue(shows(page, "正确答案：A"))
        // Switching modes reveals the answer without sending any answer to the server.
        assertTrue(store.answers.none { it.userId == userId })

        tap(a.window.decorView, "答题模式")
        assertFalse(shows(page, "正确答案：A"))
    }

    @Test
    fun job36AnswerSheetJumpsAndColoursCards() {
        login("13900001036")
        val a = openQuestions("source_id" to 11, "source" to 1)
        // The answer sheet list groups its cards under the question-type headings checked next.
        val sheet = a.findViewById<RecyclerView>(R.id.list)
        assertTrue(visibleTexts(sheet).containsAll(listOf("单选题", "多选题", "判断题")))

        // Card "3" jumps the pager to index 2. The currentIndex label counts from 1.
        tap(sheet, "3")
        assertEquals(2, pager(a).currentItem)
        assertEquals("3", a.findViewById<TextView>(R.id.currentIndex).text.toString())

        // This pick is wrong for question 3, so after a rebind its card takes the err_answer
        // colour.
        tap(shownPage(a).requireView(), "正确")
        // The sheet is told to rebind, so its card reflects the answer just given.
        sheet.adapter!!.notifyDataSetChanged()
        Backend.idleUntil(300) { false }
        val card = find(sheet) { it is CircleTextView && it.text == "3" } as CircleTextView
        assertEquals(a.resources.getColor(R.color.err_answer), card.backColor)

        // The last page of the pager is the answer sheet too.
        pager(a).currentItem = 3
        val lastPage = (pager(a).adapter as FragmentPagerAdapter).getItem(3)
        // Card "1" on that page jumps back to index 0.
        tap(lastPage.requireView(), "1")
        assertEquals(0, pager(a).currentItem)
    }

    /** Opens chapter 11's questions and picks [item] from the menu at the top right. */
    private fun chapterMenu(mobile: String, item: String): QuestionActivity {
        login(mobile)
        val a = openQuestions("source_id" to 11, "source" to 1)
        // rightLayout opens the menu. It is searched from the decor view because the menu shows
        // over the screen's content.
        a.findViewById<View>(R.id.rightLayout).performClick()
        tap(a.window.decorView, item)
        return a
    }

    @Test
    fun job37DisplaySettingsAreStoredAndApplied() {
        // The settings panel opens with auto-next on. One click on the switch turns it off, which
        // the saved settings confirm below.
        val a = chapterMenu("13900001037", "答题设置")
        (find(a.window.decorView) { it is SwitchCompat } as SwitchCompat).performClick()
        (find(a.window.decorView) { it is BubbleSeekBar } as BubbleSeekBar).setProgress(5f)
        // Night mode shows darklyView over the screen as soon as it is picked.
        tap(a.window.decorView, "夜间")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.darklyView).visibility)
        // The settings are read back only after the layer closes.
        tapOutsideLayer(a)

        // Settings are kept as Gson JSON under the "question_setting" key in the local cache.
        val saved = Gson().fromJson(a.getLocalCache("question_setting", ""), QuestionSettings::class.java)
        assertFalse(saved.isAutoNext)
        assertEquals(5, saved.fontSizeLevel)
        assertTrue(saved.darkly)
        // Without auto-next a right answer stays on its question.
        tap(shownPage(a).requireView(), "核算和监督")
        // With auto-next off, the right answer leaves the pager at index 0.
        assertEquals(0, pager(a).currentItem)

        // Real time, not just looper time, passes before rightLayout is clicked a second time.
        // job42 does the same before its second click on one control.
        Thread.sleep(600)
        a.findViewById<View>(R.id.rightLayout).performClick()
        tap(a.window.decorView, "帮助中心")
        // The help entry opens a WebActivity whose "title" extra is the item's own label.
        assertEquals("帮助中心", startedIntent(a, WebActivity::class.java).getStringExtra("title"))
    }

    /** Sits the free paper 601 as an exam, answers its first question and hands it in from the answer sheet. */
    private fun handIn(mobile: String): Pair<Int, Intent> {
        val userId = login(mobile)
        // Source 6 with isTest set opens paper 601 as an exam rather than as practice.
        val a = openQuestions("source" to 6, "source_id" to 601, "isTest" to true)
        val first = shownPage(a)
        tap(first.requireView(), "核算和监督")
        // In an exam the answer goes on to the next question and no answer or parsing is shown.
        assertEquals(1, pager(a).currentItem)
        assertFalse(shows(first, "正确答案：A"))
        // "交卷" is one of the answer sheet's items, so handing in needs no dialog here.
        tap(a.findViewById(R.id.list), "交卷")
        assertTrue(a.isFinishing)
        // The returned intent is the one the exam screen started, with the extras it built for the
        // report.
        return userId to startedIntent(a, QuestionReport2Activity::class.java)
    }

    /**
     * An empty score means the report's data has not loaded yet, so each report waits for text
     * there before tests read it.
     */
    private fun <T : Activity> report(type: Class<T>, intent: Intent): T =
        launch(type, intent).also { r -> assertTrue(Backend.idleUntil { r.findViewById<TextView>(R.id.score).text.isNotEmpty() }) }

    @Test
    fun job38ExamIsHandedInAndScored() {
        val (userId, handedIn) = handIn("13900001038")
        val report = report(QuestionReport2Activity::class.java, handedIn)
        // single() also asserts that handing in created exactly one record for this user.
        val record = store.examRecords.single { it.userId == userId }
        assertEquals(601, record.examId)
        // Only question 1, the one answered, counts as correct.
        assertEquals(listOf(1), record.correctIds)
        assertEquals("2.0", report.findViewById<TextView>(R.id.score).text.toString())
        // This screen adds a percent sign to the record's accurate value. The older screen in the
        // next test shows it bare.
        assertEquals("${record.accurate}%", report.findViewById<TextView>(R.id.accurate).text.toString())

        report.findViewById<View>(R.id.reTest).performClick()
        // The retake keeps the exam flag and the paper id, so it reopens paper 601 as an exam.
        val retake = startedIntent(report, QuestionActivity::class.java)
        assertTrue(retake.getBooleanExtra("isTest", false))
        assertEquals(601, retake.getIntExtra("source_id", 0))
    }

    /** The older report screen, which nothing starts, scores a handed-in exam from the same extras. */
    @Test
    fun job38OlderReportScreenScoresTheSameExtras() {
        val (userId, handedIn) = handIn("13900001051")
        val report = report(QuestionReportActivity::class.java, handedIn)
        assertEquals(store.examRecords.single { it.userId == userId }.accurate, report.findViewById<TextView>(R.id.accurate).text.toString())
        assertEquals("2.0", report.findViewById<TextView>(R.id.score).text.toString())
    }

    @Test
    fun anUnfinishedExamAsksBeforeLeavingAndCanBeHandedIn() {
        login("13900001052")
        val left = openQuestions("source" to 6, "source_id" to 601, "isTest" to true)
        // Going back with questions unanswered shows a prompt instead of closing the exam.
        left.onBackPressed()
        assertTrue(visibleTexts(left.window.decorView).contains("您还未答完题"))
        tap(left.window.decorView, "交卷")
        assertTrue(left.isFinishing)
        // The report intent started from that prompt carries the paper id as its "id" extra.
        assertEquals(601, startedIntent(left, QuestionReport2Activity::class.java).getIntExtra("id", 0))
    }

    /** A multiple-choice page redrawn by a font change offers its submit again; a second answer to it does not end the exam early. */
    @Test
    fun job38AnsweringAgainDoesNotEndTheExamEarly() {
        login("13900001053")
        val a = openQuestions("source" to 6, "source_id" to 601, "isTest" to true)
        // Each answer in an exam moves the pager on, so the same call to shownPage reaches pages
        // 0, 1 and 2 in turn.
        listOf("核算和监督", "预付账款", "有借必有贷，借贷必相等").forEach { tap(shownPage(a).requireView(), it) }
        pager(a).currentItem = 4
        tap(shownPage(a).requireView(), "错误")
        // Page 3 is the multiple-choice question, answered with one option and a submit.
        pager(a).currentItem = 3
        tap(shownPage(a).requireView(), "资产")
        tap(shownPage(a).requireView(), "提交答案")
        // The submit moved the pager on, so page 3 is shown again before the font change.
        pager(a).currentItem = 3
        a.findViewById<View>(R.id.rightLayout).performClick()
        tap(a.window.decorView, "答题设置")
        (find(a.window.decorView) { it is BubbleSeekBar } as BubbleSeekBar).setProgress(5f)
        tapOutsideLayer(a)
        // The second submit on the same question must leave the exam screen open.
        tap(shownPage(a).requireView(), "提交答案")
        assertFalse(a.isFinishing)
    }

    /** With the network down the question, report and ask screens stay open, their taps wait for the data, and the ask can be sent again. */
    @Test
    fun job41OfflineQuestionReportAndAskScreensStayOpen() {
        login("13900001054")
        // Coins are given first and the user fetched again, so the screens start with a balance.
        Backend.server.giveCoins("13900001054", 10)
        refreshUser()
        // The question is fetched while the network is still up, so it can be passed as data to
        // the report and ask screens.
        val question = runBlocking { ApiServiceClient.apiService.getQuestionDetail(2).data }
        Backend.offline()
        val single = launch(SingleQuestionActivity::class.java, Intent().putExtra("id", 2))
        // The failed load is reported by a toast with this text.
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        // Every control on the bar is clicked while offline. None of them may start another
        // screen.
        listOf(R.id.collectionLayout, R.id.editLayout, R.id.askQuestions, R.id.rightLayout).forEach { single.findViewById<View>(it).performClick() }
        single.window.decorView.findViewById<View>(R.id.share).performClick()
        assertTrue(startedScreens(single).isEmpty())

        // The report gets its question list through the "data" extra rather than loading it.
        val report = launch(QuestionReport2Activity::class.java, Intent().putExtra("id", 601).putExtra("source", 6).putExtra("data", arrayListOf(question)))
        Backend.idleUntil(1_000) { false }
        listOf(R.id.wrongTopicParsing, R.id.allParsing).forEach { report.findViewById<View>(it).performClick() }
        assertTrue(startedScreens(report).isEmpty())

        val ask = launch(AskQuestionsActivity::class.java, Intent().putExtra("data", question))
        ask.findViewById<EditText>(R.id.contentEdit).setText("第三个选项为什么不对呢？")
        val submit = ask.findViewById<View>(R.id.submit)
        submit.performClick()
        // While the send is pending the button stays disabled, so a second tap cannot send twice.
        assertFalse(submit.isEnabled)
        // Once the request fails, the button comes back for another try, and the screen does not
        // close.
        assertTrue(Backend.idleUntil { submit.isEnabled })
        assertFalse(ask.isFinishing)
    }

    @Test
    fun job39ReviewShowsAnalysisOfTheGivenList() {
        val report = report(QuestionReport2Activity::class.java, handIn("13900001039").second)
        // The wrong-question review is started from the report rather than opened directly.
        report.findViewById<View>(R.id.wrongTopicParsing).performClick()
        val review = launch(QuestionActivity::class.java, startedIntent(report, QuestionActivity::class.java))
        Backend.idleUntil(1_000) { false }
        assertEquals("/5", review.findViewById<TextView>(R.id.tv_numbers).text.toString())
        val page = shownPage(review)
        // The review starts at question 2. Question 1 was answered right in handIn.
        assertEquals(2, page.subDataBean.id)
        assertTrue(shows(page, "正确答案：C") && shows(page, "你的答案：未作答"))
        // The review hides tabLayout.
        assertEquals(View.GONE, review.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test
    fun job40PracticeResultOffersWeakPointVideosForCoins() {
        val mobile = "13900001040"
        val userId = login(mobile)
        val a = openQuestions("source_id" to 12, "source" to 1)
        // Answering one question wrong and going back ends the practice with a result screen.
        tap(shownPage(a).requireView(), "预收账款")
        a.onBackPressed()
        val result = launch(TestResultActivity::class.java, startedIntent(a, TestResultActivity::class.java))
        assertTrue(Backend.idleUntil { visibleTexts(result.window.decorView).contains("5.0学习币") })
        // One question done and one wrong, so the correct rate shows as "0%".
        assertEquals(listOf("1", "1", "0%"), listOf(R.id.totalNumText, R.id.wrongNumText, R.id.correctNumText)
            .map { result.findViewById<TextView>(it).text.toString() })

        // The balance is raised only now, after the result screen loaded, and then refreshed so
        // the purchase is allowed.
        Backend.server.giveCoins(mobile, 10)
        refreshUser()
        tap(result.findViewById(R.id.videoRecycler), "5.0学习币")
        tap(result.window.decorView, "购买")
        // The store keeps the video id as the string "904". VideoPlayerActivity gets it below as
        // the int 904.
        assertTrue(Backend.idleUntil { store.purchases.any { it.userId == userId && it.kind == "video" && it.ref == "904" } })
        // After this 5.0-coin purchase, the balance on the server reads 5.0.
        assertEquals(5.0, store.users.single { it.id == userId }.coin, 0.001)
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "购买成功" })
        assertEquals(904, startedIntent(result, VideoPlayerActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun job41SingleQuestionIsAnsweredAndRecorded() {
        val userId = login("13900001041")
        // This screen loads one question by its "id" extra instead of a chapter list.
        val single = launch(SingleQuestionActivity::class.java, Intent().putExtra("id", 2).putExtra("isScan", true))
        assertTrue(Backend.idleUntil { visibleTexts(single.window.decorView).any { it.contains("下列各项中，属于企业资产的是") } })
        tap(single.window.decorView, "预付账款")
        // The store marks this answer as correct, and the screen's correct count reads 1.
        assertTrue(Backend.idleUntil { store.answers.any { it.userId == userId && it.questionId == 2 && it.correct } })
        assertEquals("1", single.findViewById<TextView>(R.id.correctNumText).text.toString())
        assertTrue(reveal(list(single.window.decorView), "正确答案：C") != null)
    }

    @Test
    fun job42FavouriteAndUnfavourite() {
        val userId = login("13900001042")
        val a = openQuestions("source_id" to 11, "source" to 1)
        // The first page shows question 1, so that question is favourited.
        a.findViewById<View>(R.id.collectionLayout).performClick()
        assertTrue(Backend.idleUntil { store.favourites.any { it.userId == userId && it.questionId == 1 } })
        Thread.sleep(600)
        a.findViewById<View>(R.id.collectionLayout).performClick()
        // The second click removes it again, leaving this user with no favourites.
        assertTrue(Backend.idleUntil { store.favourites.none { it.userId == userId } })
    }

    @Test
    fun job43CommentReadAllAndLike() {
        val userId = login("13900001043")
        val single = launch(SingleQuestionActivity::class.java, Intent().putExtra("id", 1).putExtra("isScan", true))
        // The wait ends when the page list exists, before the first tap.
        assertTrue(Backend.idleUntil { find(single.window.decorView) { it is RecyclerView } != null })
        tap(single.window.decorView, "核算和监督")
        val list = list(single.window.decorView)
        // Scrolled down to the comments, the bar offers the comment button.
        assertTrue(Backend.idleUntil { reveal(list, "送分题，但选项B很有迷惑性。") != null })
        assertTrue(Backend.idleUntil { single.findViewById<View>(R.id.editLayout).visibility == View.VISIBLE })
        single.findViewById<View>(R.id.editLayout).performClick()
        typeInDialog("职能题要分清基本职能和拓展职能")
        // A comment sent from the bar is stored with type 0 against question 1.
        assertTrue(Backend.idleUntil { store.comments.any { it.userId == userId && it.type == 0 && it.questionId == 1 } })
        val mine = store.comments.single { it.userId == userId }
        lateinit var row: View
        // The row showing the new comment is caught through also, because reveal returns only the
        // text view.
        assertTrue(Backend.idleUntil { reveal(list, mine.content)?.also { row = it } != null })
        // The climb stops at the list's direct child, the whole comment row, so its like button
        // can be found inside it.
        while (row.parent != list) row = row.parent as View
        row.findViewById<View>(R.id.like).performClick()
        assertTrue(Backend.idleUntil { store.likes.any { it.userId == userId && it.commentId == mine.id } })

        // The row with the comment-section heading holds the "more" button.
        var title = reveal(list, "评论")!!
        while (title.parent != list) title = title.parent as View
        title.findViewById<View>(R.id.more).performClick()
        // The full comment list opens with the question's id.
        assertEquals(1, startedIntent(single, AllCommentActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun job44WriteANote() {
        val userId = login("13900001044")
        val a = openQuestions("source_id" to 11, "source" to 1)
        // This pick is wrong for question 1, and answering brings up the writeNote control.
        tap(shownPage(a).requireView(), "预测和决策")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.writeNote).visibility)
        a.findViewById<View>(R.id.writeNote).performClick()
        Backend.idleUntil(300) { false }
        typeInDialog("核算和监督是基本职能")
        // A note is stored as a comment of type 2. The page then shows it among its rows.
        assertTrue(Backend.idleUntil { store.comments.any { it.userId == userId && it.type == 2 && it.questionId == 1 } })
        assertTrue(Backend.idleUntil { shows(shownPage(a), "核算和监督是基本职能") })
    }

    @Test
    fun job45ReportAnErrorWithAnImage() {
        val userId = login("13900001045")
        val a = openQuestions("source_id" to 11, "source" to 1)
        tap(shownPage(a).requireView(), "预测和决策")
        // The error-report entry sits in the answered page's list, so it is reached with tapRow.
        tapRow(list(shownPage(a).requireView()), "纠错")
        val reportIntent = startedIntent(a, TestPaperErrCorrectionActivity::class.java)
        val report = launch(TestPaperErrCorrectionActivity::class.java, reportIntent)
        tap(report.window.decorView, "有错别字")
        val editor = report.findViewById<RichEditor>(R.id.editor)
        // The editor's HTML is set directly; its text goes out in the report's content.
        editor.html = "<p>选项C有错别字</p>"

        // The image button starts a picker for a result. The test answers that request below with
        // a three-byte temp file.
        report.findViewById<View>(R.id.imageInsert).performClick()
        val image = File.createTempFile("err", ".png").apply { writeBytes(byteArrayOf(7, 4, 5)) }
        // The picked path comes back under "extra_result_selection_path", which is the key the
        // screen reads for the selection.
        shadowOf(report).receiveResult(shadowOf(report).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(image.path)))
        // The picked image goes up through the OSS stand-in before the editor takes its address.
        assertTrue(Backend.idleUntil { store.files.values.any { it.second.contentEquals(image.readBytes()) } })

        // The report is sent after the image upload has reached the store.
        report.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { store.corrections.any { it.userId == userId } })
        val sent = store.corrections.single { it.userId == userId }
        assertEquals(1, sent.questionId)
        // The reason tapped is stored as type 2, both here and in the bare report below.
        assertEquals(2, sent.type)
        assertTrue(sent.content.contains("选项C有错别字"))

        // A reason alone is a report too.
        val bare = launch(TestPaperErrCorrectionActivity::class.java, reportIntent)
        tap(bare.window.decorView, "有错别字")
        bare.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { store.corrections.any { it.userId == userId && it.type == 2 && it.content.isEmpty() } })
    }

    @Test
    fun job46ShareAQuestion() {
        val a = chapterMenu("13900001046", "分享题目")
        // The share button's id comes from the common module's R, not the app's.
        a.window.decorView.findViewById<View>(com.valtabex.android.common.R.id.qqShare).performClick()
        // No QQ client is reachable from this build: the share reports failure.
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "QQ分享失败" })
    }

    @Test
    fun job47WatchAndBuyVideoExplanations() {
        val mobile = "13900001047"
        val userId = login(mobile)
        Backend.server.giveCoins(mobile, 10)
        refreshUser()
        val a = openQuestions("source_id" to 11, "source" to 1)
        val page = shownPage(a)
        tap(page.requireView(), "预测和决策")
        // The video list shows only after an answer is given.
        assertTrue(Backend.idleUntil { shows(page, "三分钟记住会计职能") })
        val videos = page.requireView().findViewById<RecyclerView>(R.id.videoList)

        // The free one plays at once.
        val free = videos.findViewHolderForAdapterPosition(1)!!.itemView
        free.findViewById<View>(R.id.playBtn).performClick()
        assertTrue(visibleTexts(free).contains("加载中…"))

        // The paid one asks for its coins first.
        videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.hintLayout).performClick()
        tap(a.window.decorView, "购买")
        assertTrue(Backend.idleUntil { store.purchases.any { it.userId == userId && it.ref == "901" } })
        assertEquals(5.0, store.users.single { it.id == userId }.coin, 0.001)
        // The page's own video list marks the video as bought once the purchase returns.
        assertTrue(Backend.idleUntil { page.questionVideoList[0].isBuy })
    }

    @Test
    fun videoWithoutEnoughCoinsIsRefusedAndOffersRecharge() {
        val userId = login("13900001048")
        val a = openQuestions("source_id" to 11, "source" to 1)
        val page = shownPage(a)
        tap(page.requireView(), "预测和决策")
        assertTrue(Backend.idleUntil { shows(page, "会计职能一题讲透") })
        val videos = page.requireView().findViewById<RecyclerView>(R.id.videoList)
        // With no coins given, the same paid video offers a recharge instead of a purchase.
        videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.hintLayout).performClick()
        Backend.idleUntil(300) { false }
        assertTrue(visibleTexts(a.window.decorView).contains("充值"))
        assertFalse(visibleTexts(a.window.decorView).contains("购买"))
        tap(a.window.decorView, "充值")
        // The recharge goes to MyCoinActivity, and nothing is bought or marked as bought.
        assertEquals(MyCoinActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(store.purchases.none { it.userId == userId })
        assertFalse(page.questionVideoList[0].isBuy)
    }

    @Test
    fun subjectiveAnswerNeedsTextAndIsSentWithItsScore() {
        val userId = login("13900001049")
        val a = openQuestions("source_id" to 401, "source" to 4)
        // Source 4 opens subjective questions, which show lookParsing on the bar.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lookParsing).visibility)
        val page = shownPage(a)
        // Submitting an empty answer gives the "请填写答案" toast and sends nothing.
        tap(page.requireView(), "提交答案")
        assertEquals("请填写答案", ShadowToast.getTextOfLatestToast())
        assertTrue(store.answers.none { it.userId == userId })

        (find(page.requireView()) { it is EditText } as EditText).setText("资产、负债、所有者权益、收入、费用和利润")
        tap(page.requireView(), "提交答案")
        assertTrue(Backend.idleUntil { store.answers.any { it.userId == userId && it.questionId == 13 } })
        val rec = store.answers.single { it.userId == userId }
        // The stored answer carries the question's score of 10, and it counts as correct.
        assertEquals(10, rec.score)
        assertEquals("1", a.findViewById<TextView>(R.id.correctNumText).text.toString())
    }

    @Test
    fun singleQuestionInLookModeTakesNoAnswer() {
        val userId = login("13900001050")
        // isLook opens the question for viewing: the page shows no answer given, and it takes
        // none.
        val single = launch(SingleQuestionActivity::class.java, Intent().putExtra("id", 2).putExtra("isLook", true).putExtra("isSearch", true))
        assertTrue(Backend.idleUntil { list(single.window.decorView) != null })
        assertTrue(reveal(list(single.window.decorView), "你的答案：未作答") != null)
        // Tapping an option in this mode records nothing, and the correct count stays at "0".
        tapRow(list(single.window.decorView), "预付账款")
        Backend.idleUntil(500) { false }
        assertTrue(store.answers.none { it.userId == userId })
        assertEquals("0", single.findViewById<TextView>(R.id.correctNumText).text.toString())
    }
}
