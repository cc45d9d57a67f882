package com.valtabex.android.haotiku.ui.ask

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.contrarywind.view.WheelView
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ScreenSteps
import com.valtabex.android.haotiku.api.OSSConfig
import com.valtabex.android.haotiku.api.UserEntity
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.ui.my.ask.AskQuestionsActivity as MyAsksActivity
import com.valtabex.android.haotiku.ui.my.ask.LookAskQuestionAnswerActivity
import com.valtabex.android.haotiku.ui.my.ask.MyAnswerActivity
import com.valtabex.android.haotiku.ui.my.ask.MyAnswerDetailsActivity
import com.valtabex.android.haotiku.ui.my.video.MyVideoActivity
import com.valtabex.android.haotiku.ui.my.video.VideoDetailsActivity
import com.valtabex.android.haotiku.ui.my.video.VideoMoneyDetailsActivity
import com.valtabex.android.haotiku.ui.test.SetOssConfig
import com.valtabex.android.haotiku.ui.test.answer.AnswerActivity
import com.valtabex.android.haotiku.ui.test.answer.AskEveryOneActivity
import com.valtabex.android.haotiku.ui.test.answer.AskQuestionsActivity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.video.RecordVideoHintActivity
import com.valtabex.android.haotiku.ui.test.video.UploadVideoActivity
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.stubserver.Ask
import com.valtabex.stubserver.AskAnswer
import com.valtabex.stubserver.Ledger
import com.valtabex.stubserver.User
import com.valtabex.stubserver.Video
import com.valtabex.stubserver.now
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The `data` of a GET on the backend stand-in for the saved token, parsed as the app's client parses it. */
internal fun <T> backendData(path: String, type: Class<T>): T {
    // The token is appended as a query parameter, joined with "&" if the path already has a query.
    // For example, "api/user/getUserIndex" gains "?token=…", while
    // "…getQuestionDetail?questionId=5" gains "&token=…".
    val url = Backend.server.baseUrl + path + (if ('?' in path) "&" else "?") + "token=" + Constant.TOKEN
    // A blocking call on the test thread. The !! fails if the response has no body.
    val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
    // Only the envelope's "data" member is mapped to type; the rest of the response is ignored.
    return Gson().fromJson(JsonParser.parseString(body).asJsonObject["data"], type)
}

/** Logs [mobile] in as the app's start leaves it: saved token, the user's index and the upload settings. */
internal fun signInAs(mobile: String, coins: Int = 0): User {
    val token = Backend.savedLogin(mobile)
    // Coins are added only when a positive amount is asked for. The default of 0 leaves the
    // balance as the reset left it.
    if (coins > 0) Backend.server.giveCoins(mobile, coins)
    Constant.TOKEN = token
    Constant.IS_LOGIN = true
    // The user part is the server's own index for this token, so the screens see the same coin
    // balance the store holds.
    App.loginEntity = LoginEntity(token = token, user = backendData("api/user/getUserIndex", UserEntity::class.java))
    // Constructed only for the effect of its construction; the object itself is not kept.
    SetOssConfig(backendData("api/config/getOssConfig", OSSConfig::class.java))
    // Returns the store's own User object, so later changes, such as a coin balance after paying,
    // can be read straight from it.
    return Backend.server.store.userByMobile(mobile)!!
}

/** Jobs 48-52 and 86-88: questions asked and answered about a question, and the user's own videos. */
@RunWith(RobolectricTestRunner::class)
class AskAndVideoJobsTest {
    private val store get() = Backend.server.store
    /**
     * Every test works on the first non-subjective question in the store. It is a getter, so it is
     * looked up again on each use.
     */
    private val question get() = store.questions.first { !it.subjective }

    @Before
    fun setUp() = Backend.reset()

    private fun signIn(mobile: String, coins: Int = 0) = signInAs(mobile, coins)

    /**
     * createUser's result is not used; the account is looked up again by its number.
     */
    private fun other(mobile: String): User = Backend.server.createUser(mobile, "123456").let { store.userByMobile(mobile)!! }

    private fun questionEntity() = backendData("api/question/getQuestionDetail?questionId=${question.id}", QuestionEntity::class.java)

    /**
     * Holds the store's lock while ids are taken and rows added, as all seeding here does. An ask
     * is stored with status 2 if accepted and 1 otherwise. An answer row is added only when
     * answerer is given, and it carries the same accepted flag.
     */
    private fun seedAsk(asker: User, content: String, coin: Double = 8.0, answerer: User? = null, answer: String = "先看题干再排除错误选项即可", accepted: Boolean = false): Ask =
        synchronized(store) {
            val a = Ask(store.id(), asker.id, question.id, content, coin, if (accepted) 2 else 1, now())
            store.asks.add(a)
            if (answerer != null) store.askAnswers.add(AskAnswer(store.id(), a.id, answerer.id, answer, accepted, now()))
            a
        }

    private inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), T::class.java)
        // Each value type selects its own putExtra overload. Any other value must be Serializable,
        // or the cast throws.
        extras.forEach { (k, v) -> when (v) { is Int -> intent.putExtra(k, v); is Boolean -> intent.putExtra(k, v); is String -> intent.putExtra(k, v); else -> intent.putExtra(k, v as java.io.Serializable) } }
        // Unlike the account tests' open, the controller is not kept anywhere.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun texts(a: Activity) = visibleTexts(a.window.decorView)

    /**
     * Only the children a RecyclerView currently has attached are searched, so rows that are not
     * laid out are not found. This is why job50 scrolls while it polls.
     */
    private fun row(root: View, text: String): View? {
        val lists = mutableListOf<RecyclerView>()
        // A view is collected only if isShown, meaning it and all its ancestors are visible. The
        // walk still descends into hidden groups.
        fun walk(v: View) { if (v is RecyclerView && v.isShown) lists.add(v); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(root)
        // This is a substring match on each row's visible texts, and the first matching row in
        // walk order wins.
        return lists.flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.firstOrNull { r -> visibleTexts(r).any { text in it } }
    }

    private fun submit(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.contentEdit).setText(text)
        screen.findViewById<View>(R.id.submit).performClick()
    }

    /**
     * The latest dialog must be an android.app AlertDialog, or the cast throws. The tap is made on
     * its positive button.
     */
    private fun confirmAlert() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun <T : View> Activity.view(id: Int): T = window.decorView.findViewById(id)

    /**
     * 2048 bytes whose values run 0, 1 … 127, -128 … and repeat as toByte wraps. job48 checks this
     * length on the server.
     */
    private fun videoFile(): File = File.createTempFile("explain", ".mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

    @Test
    fun job48UploadVideoExplanation() {
        val me = signIn("13711050048")
        val upload = open<UploadVideoActivity>("id" to question.id, "content" to "这道题的讲解")
        // The record and photo choices are found through the window's decor view after this tap.
        upload.findViewById<View>(R.id.uploadVideo).performClick()
        upload.view<View>(R.id.record).performClick()
        // The hint screen is started for a result; its intent is both checked and used below to
        // build that screen.
        val toRecord = shadowOf(upload).nextStartedActivityForResult
        assertEquals(RecordVideoHintActivity::class.java.name, toRecord.intent.component!!.className)

        val record = Robolectric.buildActivity(RecordVideoHintActivity::class.java, toRecord.intent).setup().get()
        record.findViewById<View>(R.id.startRecord).performClick()
        val camera = shadowOf(record).nextStartedActivityForResult
        // Stands in for the camera by returning a file Uri as its result.
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(videoFile())))
        assertTrue(record.isFinishing)
        // Passes the record screen's result code and intent back to the upload screen, as if it
        // had returned.
        shadowOf(upload).receiveResult(toRecord.intent, shadowOf(record).resultCode, shadowOf(record).resultIntent)

        // The label changes once the file upload has finished, and only then can the save be
        // submitted.
        assertTrue(Backend.idleUntil { upload.findViewById<TextView>(R.id.uploadVideo).text == "已上传视频" })
        upload.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { upload.isFinishing })
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val saved = store.videos.single { it.userId == me.id }
        // A newly saved video points at this question and has status 0.
        assertEquals(listOf(question.id, 0), listOf(saved.questionId, saved.status))
        assertEquals("这道题的讲解", saved.description)
        // Files are keyed by the last path segment of the video's url, and .second holds the
        // bytes. The 2048 bytes match videoFile.
        assertEquals(2048, store.files[saved.url.substringAfterLast("/")]!!.second.size)
    }

    /** A save the server refuses (the session has ended meanwhile) is not reported as uploaded, and the screen stays. */
    @Test
    fun job48RefusedSaveKeepsTheScreen() {
        signIn("13711050148")
        val upload = open<UploadVideoActivity>("id" to question.id, "content" to "这道题的讲解")
        upload.findViewById<View>(R.id.uploadVideo).performClick()
        upload.view<View>(R.id.photo).performClick()
        shadowOf(upload).receiveResult(shadowOf(upload).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(videoFile())))
        assertTrue(Backend.idleUntil { upload.findViewById<TextView>(R.id.uploadVideo).text == "已上传视频" })
        // The token is swapped only after the file has uploaded, so only the save itself is
        // refused.
        Constant.TOKEN = "expired-token"
        upload.findViewById<View>(R.id.submit).performClick()
        // idleUntil returns false when the condition never held before its limit, so the screen
        // stayed open.
        assertFalse(Backend.idleUntil(2_000) { upload.isFinishing })
        assertTrue(store.videos.none { it.description == "这道题的讲解" })
    }

    @Test
    fun job49AskQuestionWithCoinReward() {
        val me = signIn("13711050049", coins = 10)
        val ask = open<AskQuestionsActivity>("data" to questionEntity(), "position" to 0)
        assertTrue("当前有10.0学习币" in texts(ask))
        ask.findViewById<View>(R.id.learnCoinLayout).performClick()
        // With the checks below, wheel item 1 means a reward of 4: the ask stores 4.0, and the
        // balance goes from 10 to 6.
        ask.view<WheelView>(R.id.wheelView1).currentItem = 1
        ask.view<View>(R.id.determine).performClick()
        ask.findViewById<EditText>(R.id.contentEdit).setText("第三个选项为什么不对呢？")
        ask.findViewById<View>(R.id.submit).performClick()

        assertTrue(Backend.idleUntil { ask.isFinishing })
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast())
        val saved = store.asks.single { it.userId == me.id }
        // questionId is converted to Double so that one list can hold all three values.
        assertEquals(listOf(question.id.toDouble(), 4.0, 6.0), listOf(saved.questionId.toDouble(), saved.coin, me.coin))
    }

    @Test
    fun job49AskNeedsTenCharactersAndEnoughCoins() {
        val me = signIn("13711050149", coins = 6)
        val ask = open<AskQuestionsActivity>("data" to questionEntity(), "position" to 0)
        // "为什么？" has 4 characters, under the 10 required, so the screen refuses it locally.
        ask.findViewById<EditText>(R.id.contentEdit).setText("为什么？")
        ask.findViewById<View>(R.id.submit).performClick()
        assertEquals("请至少输入10个字的问题描述", ShadowToast.getTextOfLatestToast())

        ask.findViewById<EditText>(R.id.contentEdit).setText("第三个选项为什么不对呢？")
        ask.findViewById<View>(R.id.submit).performClick()
        // The cost is 8 while the balance is only 6, so the pay button leads to the coin screen
        // and not to an ask.
        assertTrue(ask.view<TextView>(R.id.costText).text.startsWith("本次提问需花费8学习币"))
        ask.view<View>(R.id.pay).performClick()
        assertTrue("com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity" in startedScreens(ask))
        assertFalse(ask.isFinishing)
        assertTrue(store.asks.none { it.userId == me.id })
        // The third argument is the delta; the balance must be exactly 6.0, unchanged.
        assertEquals(6.0, me.coin, 0.0)
    }

    @Test
    fun job50BrowseQandAAndPayToRead() {
        val asker = other("13711051050"); val helper = other("13711052050")
        val ask = seedAsk(asker, "这题的考点在哪一章？", coin = 4.0, answerer = helper, answer = "在第二章第三节的知识点里", accepted = true)
        val me = signIn("13711050050", coins = 5)
        // the question's page lists its asks of every status under 大家的提问; 查看全部 opens them all
        val page = open<SingleQuestionActivity>("id" to question.id, "isLook" to true, "isSearch" to true)
        var i = 0
        // Each poll scrolls the list one position further, wrapping with % itemCount, so that rows
        // further down get attached and row can see them.
        assertTrue(Backend.idleUntil { page.findViewById<RecyclerView>(R.id.recyclerView)?.run { scrollToPosition(i++ % adapter!!.itemCount) }; row(page.window.decorView, "这题的考点在哪一章？") != null })
        row(page.window.decorView, "这题的考点在哪一章？")!!.findViewById<View>(R.id.more).performClick()
        val answers = ScreenSteps.next(AnswerActivity::class.java)
        // Page 1 of the pager holds the question's paid Q&A list.
        answers.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Backend.idleUntil { row(answers.window.decorView, "这题的考点在哪一章？") != null })
        val item = row(answers.window.decorView, "这题的考点在哪一章？")!!
        // An answer the user has not bought shows the pay label and its price of 4.0.
        assertTrue(visibleTexts(item).containsAll(listOf("付费查看", "4.0学习币")))
        item.performClick()
        assertTrue(answers.view<TextView>(R.id.costText).text.startsWith("本问答需花费4.0学习币"))
        answers.view<View>(R.id.pay).performClick()

        assertTrue(Backend.idleUntil { ResponseActivity::class.java.name in startedScreens(answers) })
        // 5 coins minus the 4.0 price leaves 1.0.
        assertEquals(1.0, me.coin, 0.0)
        assertTrue(store.bought(me, "ask", ask.id))
        // Paying only starts the reading screen, so the test opens it itself with isBuy set.
        val read = open<ResponseActivity>("id" to ask.id, "isBuy" to true)
        assertTrue(Backend.idleUntil { "在第二章第三节的知识点里" in texts(read) })
    }

    @Test
    fun job50ReadingNeedsEnoughCoins() {
        val asker = other("13711051150"); val helper = other("13711052150")
        val ask = seedAsk(asker, "这题为什么选B而不是C？", coin = 6.0, answerer = helper, accepted = true)
        val me = signIn("13711050150", coins = 2)
        val answers = open<AnswerActivity>("data" to questionEntity(), "position" to 0)
        answers.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Backend.idleUntil { row(answers.window.decorView, "这题为什么选B而不是C？") != null })
        row(answers.window.decorView, "这题为什么选B而不是C？")!!.performClick()
        assertTrue(answers.view<TextView>(R.id.costText).text.startsWith("查看本问答需花费6.0学习币"))
        // With 2 coins against a price of 6.0, the pay button reads "充值" instead.
        assertEquals("充值", answers.view<TextView>(R.id.pay).text)
        assertFalse(store.bought(me, "ask", ask.id))
        assertEquals(2.0, me.coin, 0.0)
    }

    @Test
    fun job51AnswerEditAndWithdraw() {
        val asker = other("13711051051")
        val ask = seedAsk(asker, "这道题的第二个选项怎么理解？")
        val me = signIn("13711050051")
        // isAnswered = false opens the screen for a first answer.
        val response = open<ResponseActivity>("id" to ask.id, "isShowQuestion" to true, "isAnswered" to false)
        assertTrue(Backend.idleUntil { "这道题的第二个选项怎么理解？" in texts(response) })
        // "短答案" has 3 characters, so the local 10-character check refuses it before any request.
        submit(response, "短答案")
        assertEquals("请至少输入10个字的问题解答", ShadowToast.getTextOfLatestToast())
        submit(response, "第二个选项说的是特殊情况，不是一般规律")
        assertTrue(Backend.idleUntil { response.isFinishing })
        assertEquals("第二个选项说的是特殊情况，不是一般规律", store.askAnswers.single { it.userId == me.id }.content)

        // isAnswered = true loads the user's existing answer; modify then lets it be rewritten.
        val edit = open<ResponseActivity>("id" to ask.id, "isShowQuestion" to true, "isAnswered" to true)
        assertTrue(Backend.idleUntil { "第二个选项说的是特殊情况，不是一般规律" in texts(edit) })
        edit.findViewById<View>(R.id.modify).performClick()
        submit(edit, "第二个选项只在特殊情况下成立，所以不选")
        assertTrue(Backend.idleUntil { edit.isFinishing })
        assertEquals("第二个选项只在特殊情况下成立，所以不选", store.askAnswers.single { it.userId == me.id }.content)

        val withdraw = open<ResponseActivity>("id" to ask.id, "isShowQuestion" to true, "isAnswered" to true)
        assertTrue(Backend.idleUntil { "第二个选项只在特殊情况下成立，所以不选" in texts(withdraw) })
        // undo withdraws the answer; the screen finishes once the server has removed it.
        withdraw.findViewById<View>(R.id.undo).performClick()
        assertTrue(Backend.idleUntil { withdraw.isFinishing })
        assertTrue(store.askAnswers.none { it.userId == me.id })
    }

    @Test
    fun job51OwnAskAndAcceptedAnswerAreRefused() {
        val asker = other("13711051151")
        val me = signIn("13711050151")
        val mine = seedAsk(me, "我自己的提问不能自己答")
        // The ask belongs to the signed-in user, so the server refuses an answer to it.
        val own = open<ResponseActivity>("id" to mine.id, "isShowQuestion" to true, "isAnswered" to false)
        assertTrue(Backend.idleUntil { "我自己的提问不能自己答" in texts(own) })
        submit(own, "我来回答一下自己的这个问题吧")
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "不能回答自己的提问" })
        assertFalse(own.isFinishing)
        assertTrue(store.askAnswers.none { it.askId == mine.id })

        // The answer is by the signed-in user and is already accepted, so both withdrawing and
        // editing must be refused.
        val theirs = seedAsk(asker, "别人已经采纳了我的回答", answerer = me, answer = "这是已经被采纳的回答内容", accepted = true)
        val accepted = open<ResponseActivity>("id" to theirs.id, "isShowQuestion" to true, "isAnswered" to true)
        assertTrue(Backend.idleUntil { "这是已经被采纳的回答内容" in texts(accepted) })
        accepted.findViewById<View>(R.id.undo).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "已被采纳的回答不能删除" })
        accepted.findViewById<View>(R.id.modify).performClick()
        submit(accepted, "想把已经采纳的回答改掉")
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "回答已被采纳，不能修改" })
        assertFalse(accepted.isFinishing)
        // The accepted answer's text is unchanged.
        assertEquals("这是已经被采纳的回答内容", store.askAnswers.single { it.askId == theirs.id }.content)
    }

    @Test
    fun job52AskEveryoneList() {
        val asker = other("13711051052")
        val ask = seedAsk(asker, "大家觉得这题的解析对吗？", coin = 6.0)
        signIn("13711050052")
        val list = open<AskEveryOneActivity>()
        assertTrue(Backend.idleUntil { row(list.window.decorView, "大家觉得这题的解析对吗？") != null })
        val item = row(list.window.decorView, "大家觉得这题的解析对吗？")!!
        // The row shows the reward as "￥6.0", nobody having answered yet, and the answer button.
        assertTrue(visibleTexts(item).containsAll(listOf("￥6.0", "0人已答", "我要解答")))
        item.performClick()
        // The row's click starts ResponseActivity with the ask's id and isShowQuestion set.
        val started = shadowOf(list).nextStartedActivity
        assertEquals(ResponseActivity::class.java.name, started.component!!.className)
        assertEquals(ask.id, started.getIntExtra("id", 0))
        assertTrue(started.getBooleanExtra("isShowQuestion", false))
    }

    @Test
    fun job86MyAskedQuestionsAcceptAndWithdraw() {
        val helper = other("13711052086")
        val me = signIn("13711050086", coins = 10)
        // The answer is not accepted, so the ask is seeded with status 1, shown as "进行中".
        val answered = seedAsk(me, "我问的第一题怎么做？", coin = 4.0, answerer = helper, answer = "先算出总量再按比例分配")
        val list = open<MyAsksActivity>()
        assertTrue(Backend.idleUntil { row(list.window.decorView, "我问的第一题怎么做？") != null })
        val item = row(list.window.decorView, "我问的第一题怎么做？")!!
        assertTrue(visibleTexts(item).containsAll(listOf("进行中", "4.0学习币", "1人已答")))
        item.performClick()
        // The details screen is built from the intent the list started, so it receives the same
        // extras.
        val look = Robolectric.buildActivity(LookAskQuestionAnswerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(Backend.idleUntil { row(look.window.decorView, "先算出总量再按比例分配") != null })
        row(look.window.decorView, "先算出总量再按比例分配")!!.performClick()
        // Selecting the answer row first, then pressing the button, accepts it.
        look.view<View>(R.id.button).performClick()
        assertTrue(Backend.idleUntil { store.askAnswers.single { it.askId == answered.id }.accept })
        // Accepting sets the ask to status 2 and pays the 4.0 reward to the answerer.
        assertEquals(listOf(2, 4), listOf(answered.status, helper.coin.toInt()))
        assertTrue(Backend.idleUntil { look.findViewById<View>(R.id.optionLayout).visibility == View.VISIBLE })
        look.findViewById<View>(R.id.delete).performClick()
        confirmAlert()
        assertTrue(Backend.idleUntil { answered.deleted })
        // seedAsk charged nothing and the balance is still the starting 10, so deleting the
        // accepted ask changed no coins.
        assertEquals(10.0, me.coin, 0.0)

        // This ask is seeded with a charge of 2.0, taking the balance from 10 to 8. The final
        // check for 10.0 shows that withdrawing an unanswered ask refunds the 2.
        val pending = synchronized(store) { seedAsk(me, "没人回答的提问", coin = 2.0).also { store.change(me, 1, -2.0, "提问悬赏", 7) } }
        // Remembered so that the check after the taps can show no new dialog appeared.
        val shown = ShadowDialog.getLatestDialog()
        // The screen is opened and tapped while this thread holds the store's lock. The taps
        // therefore land before the ask has loaded, and they must not open anything.
        val look2 = synchronized(store) {
            open<LookAskQuestionAnswerActivity>("id" to pending.id).apply {
                findViewById<View>(R.id.delete).performClick()
                findViewById<View>(R.id.look).performClick()
            }
        }
        assertSame(shown, ShadowDialog.getLatestDialog())
        assertTrue(Backend.idleUntil { "没人回答的提问" in texts(look2) })
        look2.findViewById<View>(R.id.undo).performClick()
        confirmAlert()
        assertTrue(Backend.idleUntil { pending.deleted })
        assertEquals(10.0, me.coin, 0.0)
    }

    @Test
    fun job87MyAnswersEditReloadsAndDelete() {
        val asker = other("13711051087")
        val me = signIn("13711050087")
        val ask = seedAsk(asker, "别人问的问题在这里", coin = 6.0, answerer = me, answer = "我最初写的答案内容")
        val list = open<MyAnswerActivity>()
        assertTrue(Backend.idleUntil { row(list.window.decorView, "别人问的问题在这里") != null })
        row(list.window.decorView, "别人问的问题在这里")!!.performClick()
        val details = Robolectric.buildActivity(MyAnswerDetailsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(Backend.idleUntil { "我最初写的答案内容" in texts(details) })
        details.findViewById<View>(R.id.modify).performClick()
        val edit = Robolectric.buildActivity(ResponseActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        // The edit screen starts with an empty answer box but shows the question.
        assertTrue(Backend.idleUntil { edit.findViewById<EditText>(R.id.contentEdit).text.isEmpty() && "别人问的问题在这里" in texts(edit) })
        submit(edit, "我修改以后的答案内容更完整")
        assertTrue(Backend.idleUntil { edit.isFinishing })
        // After the edit screen finishes, the details screen shows the new text without being
        // reopened.
        assertTrue(Backend.idleUntil { "我修改以后的答案内容更完整" in texts(details) })

        details.findViewById<View>(R.id.undo).performClick()
        confirmAlert()
        assertTrue(Backend.idleUntil { details.isFinishing })
        assertTrue(store.askAnswers.none { it.askId == ask.id })
    }

    @Test
    fun job88MyVideosReviewTabsReuploadAndIncome() {
        val me = signIn("13711050088")
        // Three videos of the same user are created with statuses 0, 1 and 2, read here as
        // waiting, passed and refused. Only the refused one has a remark.
        val (waiting, passed, refused) = synchronized(store) {
            listOf(0, 1, 2).map { s ->
                Video(store.id(), question.id, me.id, "${store.base}upload/v$s.mp4", description = "我的视频状态$s", coin = 5.0, status = s,
                    remark = if (s == 2) "画面不清晰" else "", createTime = now()).also { store.videos.add(it) }
            }
        }
        // A ledger row credits 0.5 for the passed video; the income tab and the income screen show
        // this amount.
        synchronized(store) { store.ledger.add(Ledger(store.id(), me.id, 2, 2, 0.5, 0.0, 0.5, "视频解析被购买", videoId = passed.id, type = 6, createTime = now())) }
        val tabs = open<MyVideoActivity>()
        assertTrue(Backend.idleUntil { row(tabs.window.decorView, "我的视频状态0") != null })
        // A video still under review offers "撤销".
        assertTrue("撤销" in visibleTexts(row(tabs.window.decorView, "我的视频状态0")!!))
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Backend.idleUntil { row(tabs.window.decorView, "我的视频状态1") != null })
        assertTrue("收入 ￥0.5" in visibleTexts(row(tabs.window.decorView, "我的视频状态1")!!))
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        assertTrue(Backend.idleUntil { row(tabs.window.decorView, "我的视频状态2") != null })
        row(tabs.window.decorView, "我的视频状态2")!!.performClick()

        val details = Robolectric.buildActivity(VideoDetailsActivity::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
        assertTrue(Backend.idleUntil { "未通过原因:画面不清晰" in texts(details) })
        // Edit mode, then deleting the current video, then choosing a new file through the photo
        // picker.
        details.findViewById<View>(R.id.editBtn).performClick()
        details.findViewById<View>(R.id.deleteVideo).performClick()
        details.findViewById<View>(R.id.uploadLayout).performClick()
        details.view<View>(R.id.photo).performClick()
        val pick = shadowOf(details).nextStartedActivityForResult
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(videoFile())))
        assertTrue(Backend.idleUntil { details.findViewById<TextView>(R.id.uploadVideo).text == "已上传视频" })
        details.findViewById<EditText>(R.id.contentEdit).setText("重新录制的清晰版本")
        details.findViewById<View>(R.id.saveBtn).performClick()
        // Saving resubmits the video: its status goes back to 0, and its description and url are
        // replaced.
        assertTrue(Backend.idleUntil { refused.status == 0 })
        assertEquals("重新录制的清晰版本", refused.description)
        assertTrue(refused.url != "${store.base}upload/v2.mp4")
        assertTrue(Backend.idleUntil { "撤销" in texts(details) })
        // No EventBus error may be logged while the details screen and the tabs update.
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.type == android.util.Log.ERROR })
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // The resubmitted video now appears under tab 0 with its new description.
        assertTrue(Backend.idleUntil { row(tabs.window.decorView, "重新录制的清晰版本") != null })

        val income = open<VideoMoneyDetailsActivity>("id" to passed.id)
        assertTrue(Backend.idleUntil { texts(income).containsAll(listOf("视频解析被购买", "+0.5")) })

        details.findViewById<View>(R.id.deleteBtn).performClick()
        confirmAlert()
        assertTrue(Backend.idleUntil { details.isFinishing })
        // Only the refused video is deleted; the waiting one is still there.
        assertTrue(store.videos.none { it.id == refused.id } && store.videos.any { it.id == waiting.id })
    }

    @Test
    fun job88RefusedSaveIsNoSuccess() {
        val me = signIn("13711050089")
        val video = synchronized(store) {
            Video(store.id(), question.id, me.id, "${store.base}upload/r.mp4", description = "被拒的视频", status = 2, remark = "画面不清晰",
                createTime = now()).also { store.videos.add(it) }
        }
        val details = open<VideoDetailsActivity>("id" to video.id)
        assertTrue(Backend.idleUntil { "未通过原因:画面不清晰" in texts(details) })
        details.findViewById<View>(R.id.editBtn).performClick()
        // The video is removed after edit mode has started, so the save hits a video that no
        // longer exists.
        synchronized(store) { store.videos.remove(video) }
        details.findViewById<View>(R.id.saveBtn).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "视频不存在" })
        // showedToast checks every toast shown, so the success toast never appeared at all.
        assertFalse(ShadowToast.showedToast("更新成功"))
    }

    @Test
    fun job88OfflineKeepsTheScreensUp() {
        signIn("13711050090")
        // From here on, requests fail, and the list screen must show the connection toast.
        Backend.offline()
        open<MyVideoActivity>()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        // Id 1 has loaded nothing, so the question and delete taps must neither start a screen nor
        // open a dialog.
        val details = open<VideoDetailsActivity>("id" to 1)
        details.findViewById<View>(R.id.questionBtn).performClick()
        details.findViewById<View>(R.id.deleteBtn).performClick()
        assertTrue(shadowOf(details).nextStartedActivity == null && ShadowDialog.getLatestDialog() == null)
        val income = open<VideoMoneyDetailsActivity>("id" to 1)
        income.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        // The spinner is turned on by hand before onRefresh. A failed load must still turn it off.
        income.onRefresh()
        assertTrue(Backend.idleUntil { !income.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing })
    }
}
