/*
 * Drives the app's tool screens under Robolectric against a local test backend, checking practice
 * statistics, leaderboards, daily sign-in, question search, paper uploads and export type
 * selection. Each test logs a user in through `Backend.savedLogin`, opens `MainActivity` with
 * `openHome`, then taps a home tile with `tile` and builds the started screen from the returned
 * intent. Some tests first record answers straight over HTTP with `answer`, so the screens read
 * them back from the server. Assertions compare on-screen text with the backend store.
 * `Backend.idleUntil` paces every step that waits on network or UI work.
 */
package com.valtabex.android.haotiku.ui.test

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.test.export.ExportTestPaperActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.rank.RankActivity
import com.valtabex.android.haotiku.ui.test.rank.RankFragment
import com.valtabex.android.haotiku.ui.test.real.RealTestPaperUploadActivity
import com.valtabex.android.haotiku.ui.test.record.TestRecordActivity
import com.valtabex.android.haotiku.ui.test.search.SearchTestQuestionsActivity
import com.valtabex.android.haotiku.ui.test.sign.SignActivity
import com.valtabex.android.haotiku.ui.test.upload.UploadTestPaperActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.valtabex.android.haotiku.visibleTexts
import me.zhouzhuo.zzimagebox.ZzImageBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.LocalDate

/** Jobs 53 to 58: statistics, ranks, sign-in, search, uploads and export. */
@RunWith(RobolectricTestRunner::class)
class ToolsJobsTest {

    /**
     * Resetting the backend before every test keeps store changes such as answers, punches and
     * uploads from leaking between tests.
     */
    @Before
    fun setUp() = Backend.reset()

    private fun answer(token: String, questionId: Int, userAnswer: String) {
        // Sends a plain GET to the answer endpoint; `readText` forces the request to complete, and
        // the response body is ignored.
        URL(Backend.server.baseUrl + "api/question/answerQuestion?token=$token&source=1&objectId=1&questionId=$questionId&userAnswer=$userAnswer").readText()
    }

    /** Opens the app logged in as [mobile] and waits for the home tab to hold the user and the storage settings. */
    private fun openHome(mobile: String): MainActivity {
        // The saved login must exist before the activity is built so that `MainActivity` starts
        // already logged in.
        Backend.savedLogin(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until both the login entity is loaded and the endpoint points at the test server,
        // since later calls depend on both.
        assertTrue(Backend.idleUntil { App.loginEntity != null && Constant.END_POINT.startsWith(Backend.server.baseUrl) })
        startedScreens(main)
        return main
    }

    /** Taps the home tile [id] and returns the screen it starts. */
    private fun tile(main: MainActivity, id: Int): Intent {
        // `single()` fails the test unless exactly one `TestFragment` is attached.
        main.supportFragmentManager.fragments.filterIsInstance<TestFragment>().single().requireView().findViewById<View>(id).performClick()
        // `nextStartedActivity` consumes the recorded intent, so a second call would not return
        // the same screen.
        return shadowOf(main).nextStartedActivity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun job53PracticeStatistics() {
        val token = Backend.savedLogin("13900000531")
        answer(token, 1, "A")
        answer(token, 2, "C")
        answer(token, 3, "A")
        val record = Robolectric.buildActivity(TestRecordActivity::class.java, tile(openHome("13900000531"), R.id.testRecordLayout)).setup().get()
        assertTrue(Backend.idleUntil { text(record, R.id.answerNum) == "3" })
        // Two of three answers were correct, and 2/3 = 0.666… shows as "66%", so the figure is
        // truncated rather than rounded.
        assertEquals("66%", text(record, R.id.accurate))
        assertEquals("2", text(record, R.id.correctNum))
        assertEquals("1", text(record, R.id.incorrectNum))
        // The remaining count is the store's total question count minus the three answered.
        assertEquals((Backend.server.store.questions.size - 3).toString(), text(record, R.id.remainNum))
    }

    @Test
    fun job53EmptyAdSlotHidesTheAdCard() {
        // Removing every ad in slot "a5" and clearing `App.advertise` makes the home screen load a
        // fresh advert set without that slot.
        Backend.server.store.ads.removeIf { it.slot == "a5" }
        App.advertise = null
        val main = openHome("13900000532")
        assertTrue(Backend.idleUntil { App.advertise != null })
        val record = Robolectric.buildActivity(TestRecordActivity::class.java, tile(main, R.id.testRecordLayout)).setup().get()
        val result = Robolectric.buildActivity(TestResultActivity::class.java, Intent()
            .putIntegerArrayListExtra("ids", arrayListOf(1)).putExtra("correctNum", 1).putExtra("wrongNum", 0)).setup().get()
        // Both the record screen and the result screen must hide their ad view when the slot is
        // empty.
        assertEquals(listOf(View.GONE, View.GONE), listOf(record, result).map { it.findViewById<View>(R.id.adView).visibility })
    }

    @Test
    fun job54Leaderboards() {
        val token = Backend.savedLogin("13900000541")
        answer(token, 1, "A")
        answer(token, 2, "C")
        val rank = Robolectric.buildActivity(RankActivity::class.java, tile(openHome("13900000541"), R.id.rankListLayout)).setup().get()
        val pages = rank.supportFragmentManager.fragments.filterIsInstance<RankFragment>()
        // Argument "type" 1 selects the page ranked by answer count and 2 the page ranked by
        // accuracy.
        val byCount = pages.single { it.requireArguments().getInt("type") == 1 }.requireView()
        val byAccuracy = pages.single { it.requireArguments().getInt("type") == 2 }.requireView()
        assertTrue(Backend.idleUntil {
            // Answers "A" to 1 and "C" to 2 give 2 answered at 100.0%, so both are correct. It
            // follows that job 53's single wrong answer was "A" to question 3.
            byCount.findViewById<TextView>(R.id.answerNum).text == "2道题" && byAccuracy.findViewById<TextView>(R.id.answerNum).text == "100.0%"
        })
        // The user's own row shows "用户0541", the last four digits of the mobile 13900000541.
        assertEquals("用户0541", byCount.findViewById<TextView>(R.id.name).text)
        assertEquals(listOf("备考达人", "学霸小王", "上岸选手"), listOf(R.id.top1Name, R.id.top2Name, R.id.top3Name).map { byCount.findViewById<TextView>(it).text })
        // Entries below the top three appear in the recycler list, and one of them reads "320道题".
        assertTrue("320道题" in visibleTexts(byCount.findViewById<RecyclerView>(R.id.recyclerView)))
        assertEquals("恭喜您，上榜啦", byAccuracy.findViewById<TextView>(R.id.hint).text)
    }

    private fun openSign(mobile: String): SignActivity {
        val intent = tile(openHome(mobile), R.id.signLayout)
        // Checks that the sign tile really targets `SignActivity` before that activity is built
        // from the intent.
        assertEquals(SignActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SignActivity::class.java, intent).setup().get()
    }

    @Test
    fun job55DailySignIn() {
        val sign = openSign("13900000551")
        assertTrue(Backend.idleUntil { text(sign, R.id.punchNum) == "0天" })
        sign.findViewById<View>(R.id.sign).performClick()
        assertTrue(Backend.idleUntil { text(sign, R.id.punchNum) == "1天" && text(sign, R.id.sign) == "已签到" })
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())
        // The hint counts days signed in so far and the days still missing before study coins can
        // be claimed.
        assertEquals("您已经连续签到1天啦还差20天就能领取学习币", text(sign, R.id.hint))
        val user = Backend.server.store.userByMobile("13900000551")!!
        // Exactly one punch, dated today, must be stored for this user.
        assertEquals(listOf(LocalDate.now().toString()), Backend.server.store.punches.filter { it.userId == user.id }.map { it.date })
    }

    @Test
    fun job55SecondSignInSameDayIsRefused() {
        val sign = openSign("13900000552")
        sign.findViewById<View>(R.id.sign).performClick()
        assertTrue(Backend.idleUntil { text(sign, R.id.sign) == "已签到" })
        // The condition never holds, so this waits out the full period before the second tap
        // lands.
        Backend.idleUntil(700) { false }
        sign.findViewById<View>(R.id.sign).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "今天已经签到过了" })
        val user = Backend.server.store.userByMobile("13900000552")!!
        // The refused second tap must not add a second punch.
        assertEquals(1, Backend.server.store.punches.count { it.userId == user.id })
    }

    private fun search(mobile: String, keyword: String): SearchTestQuestionsActivity {
        val search = Robolectric.buildActivity(SearchTestQuestionsActivity::class.java, tile(openHome(mobile), R.id.searchLayout)).setup().get()
        // Submits the keyword through the editor's search action, just as the keyboard's search
        // key would.
        search.findViewById<EditText>(R.id.searchEdit).apply { setText(keyword); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return search
    }

    private fun rows(search: Activity) = search.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun job56SearchQuestions() {
        val search = search("13900000561", "法律主体")
        assertTrue(Backend.idleUntil { visibleTexts(rows(search)).any { it.contains("会计主体一定是法律主体") } })
        rows(search).getChildAt(0).performClick()
        val question = shadowOf(search).nextStartedActivity
        assertEquals(SingleQuestionActivity::class.java.name, question.component?.className)
        // Question 9 is the one whose text matched the keyword.
        assertEquals(9, question.getIntExtra("id", 0))
        assertTrue(question.getBooleanExtra("isLook", false) && question.getBooleanExtra("isSearch", false))
    }

    @Test
    fun job56VipQuestionNeedsVip() {
        val search = search("13900000562", "企业会计准则体系")
        assertTrue(Backend.idleUntil { visibleTexts(rows(search)).any { it.contains("企业会计准则体系不包括") } })
        rows(search).getChildAt(0).performClick()
        // Tapping a VIP question starts no screen and instead shows an in-window prompt with a buy
        // button.
        assertEquals(emptyList<String>(), startedScreens(search))
        assertTrue("开通VIP" in visibleTexts(search.window.decorView))
        search.window.decorView.findViewById<View>(R.id.buyVip).performClick()
        assertEquals(listOf(OpenVipActivity::class.java.name), startedScreens(search))
    }

    @Test
    fun job56NothingFoundOffersUploadAndBlankIsRefused() {
        val search = search("13900000563", "没有这样的题目")
        assertTrue(Backend.idleUntil { "没有搜索到相关题目" in visibleTexts(rows(search)) })
        search.findViewById<View>(R.id.upload).performClick()
        assertEquals(listOf(UploadTestPaperActivity::class.java.name), startedScreens(search))

        // A single space counts as empty, so the input is evidently trimmed before the check.
        search.findViewById<EditText>(R.id.searchEdit).apply { setText(" "); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
    }

    /** Taps the image box's add cell and hands back two gallery pictures (and [photo], taken with the camera). */
    private fun pickImages(activity: Activity, photo: File? = null): ZzImageBox {
        // Permissions are granted up front so that tapping the add cell opens the picker rather
        // than a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val box = activity.findViewById<ZzImageBox>(R.id.imageBox)
        // The add cell is the box's last child.
        box.getChildAt(box.childCount - 1).performClick()
        // Lets the click's work run so the picker's start-for-result is recorded.
        Backend.idleUntil(300) { false }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Constant.IMAGE_REQUEST_CODE, pick.requestCode)
        val files = (1..2).map { picture(activity, "page$it.png") }
        // The two gallery files travel as a `ClipData` with one URI per item.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { addItem(ClipData.Item(Uri.fromFile(files[1]))) }
        val result = Intent().apply { clipData = clip }
        // The camera photo, when given, is passed back as a path extra alongside the picked URIs.
        photo?.let { result.putExtra("extra_result_capture_image_path", it.path) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result)
        return box
    }

    private fun picture(activity: Activity, name: String) = File(activity.cacheDir, name).apply {
        // Writes a real 4×4 PNG so the file decodes as an image wherever it is read.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun job57UploadPhotosOfAPaper() {
        openHome("13900000571")
        val upload = Robolectric.buildActivity(UploadTestPaperActivity::class.java).setup().get()
        // The hint text comes from the server config's "question" tip.
        assertEquals(Backend.server.store.config.tips["question"], text(upload, R.id.hint))
        assertEquals(2, pickImages(upload).count)
        upload.findViewById<EditText>(R.id.descEdit).setText("2024年真题第一页")
        // "2024年真题第一页" is 10 characters, so the counter shows 10 out of the 200 limit.
        assertEquals("10/200", text(upload, R.id.contentCount))
        upload.findViewById<View>(R.id.submit).performClick()
        // A successful submit finishes the activity, so `isFinishing` marks completion.
        assertTrue(Backend.idleUntil { upload.isFinishing })
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val user = Backend.server.store.userByMobile("13900000571")!!
        val sent = Backend.server.store.questionUploads.single { it.userId == user.id }
        assertEquals("2024年真题第一页", sent.description)
        val images = sent.images.split(",")
        assertEquals(2, images.size)
        // Each image URL is the server base, then "upload/", then a file name the store actually
        // holds.
        assertTrue(images.all { it.startsWith(Backend.server.baseUrl + "upload/") && it.removePrefix(Backend.server.baseUrl + "upload/") in Backend.server.store.files })
    }

    @Test
    fun job57UploadWithoutPhotosIsRefused() {
        openHome("13900000572")
        val upload = Robolectric.buildActivity(UploadTestPaperActivity::class.java).setup().get()
        upload.findViewById<EditText>(R.id.descEdit).setText("只有文字")
        upload.findViewById<View>(R.id.submit).performClick()
        assertEquals("请选择至少一张试题照片", ShadowToast.getTextOfLatestToast())
        // Waits out a fixed spell so that any stray request would have reached the store before
        // the check.
        Backend.idleUntil(500) { false }
        val user = Backend.server.store.userByMobile("13900000572")!!
        // Without photos, nothing is stored and the screen stays open.
        assertTrue(Backend.server.store.questionUploads.none { it.userId == user.id } && !upload.isFinishing)
    }

    @Test
    fun job57RealPaperUploadCollectsPictures() {
        val real = Robolectric.buildActivity(RealTestPaperUploadActivity::class.java).setup().get()
        assertEquals("真题上传", text(real, R.id.action_bar_title))
        val box = pickImages(real, picture(real, "photo.png"))
        // Two gallery pictures plus the camera photo make three images, with the photo added last
        // at index 2.
        assertEquals(3, box.count)
        assertEquals(File(real.cacheDir, "photo.png").path, box.allImages[2])
    }

    @Test
    fun job58ChooseTypesToExport() {
        val export = Robolectric.buildActivity(ExportTestPaperActivity::class.java).setup().get()
        val list = export.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.idleUntil(300) { false }
        // The list offers exactly four question types in this order.
        assertEquals(listOf("单选题", "多选题", "主观题", "填空题"), visibleTexts(list))
        // An item counts as selected when its icon background was created from the selected radio
        // drawable.
        fun selected() = (0 until list.childCount).map { list.getChildAt(it) }.filter {
            shadowOf(it.findViewById<ImageView>(R.id.icon).background).createdFromResId == R.mipmap.ic_radio_selected
        }.map { it.findViewById<TextView>(R.id.text).text.toString() }
        list.getChildAt(0).performClick()
        Backend.idleUntil(300) { false }
        // Selection is multiple: tapping a second item keeps the first selected.
        list.getChildAt(2).performClick()
        Backend.idleUntil(300) { false }
        assertEquals(listOf("单选题", "主观题"), selected())
        // Tapping a selected item again deselects it.
        list.getChildAt(0).performClick()
        Backend.idleUntil(300) { false }
        assertEquals(listOf("主观题"), selected())
        // The activity's `selectedList` must match what the icons show.
        assertEquals(listOf("主观题"), export.selectedList)

        export.findViewById<View>(R.id.rightLayout).performClick()
        // Tapping the right action-bar area shows the hint about choosing types before exporting
        // to PDF.
        assertTrue("选择题型后导出为PDF文件" in visibleTexts(export.window.decorView))
    }
}
