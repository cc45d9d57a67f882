/*
 * Drives the account and money screens of the "我的" tab under Robolectric against Backend's
 * in-process server, which is reset before every test. Each test seeds users, coins or VIP status
 * on the server store. It then logs in either by setting Constant's token and login flag or by
 * saving a login that MainActivity picks up at start. Screens are opened by clicking through the
 * app or are built from the intents an earlier screen started. Backend.idleUntil waits until the
 * views, toasts or store records reach the expected state. Store records are read again through
 * user() after each action, so the assertions always see their current values.
 */
package com.valtabex.android.haotiku.ui.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.github.mikephil.charting.charts.PieChart
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.my.coin.ReturnsDetailsActivity
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import com.valtabex.android.haotiku.ui.my.info.PersonalInfoActivity
import com.valtabex.android.haotiku.ui.my.info.SetNameActivity
import com.valtabex.android.haotiku.ui.my.message.MessageListActivity
import com.valtabex.android.haotiku.ui.my.message.MyMessageActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.AliBindActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WeChatBindActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WithdrawalActivity
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.visibleTexts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 79 to 85: the "我的" tab, account and money. */
@RunWith(RobolectricTestRunner::class)
class MyJobsTest {

    /**
     * Runs before every test, so each test starts with only the users, coins and orders it seeds
     * itself.
     */
    @Before
    fun setUp() = Backend.reset()

    /**
     * This is a getter, so the server is looked up again on every use rather than captured once.
     */
    private val server get() = Backend.server

    /** Logs [mobile] in the way the login screen leaves the app: its token and the login flag. */
    private fun signIn(mobile: String) {
        // The token from createUser is what the client sends. No screen is opened here, so tests
        // that call this build their activities directly.
        Constant.TOKEN = server.createUser(mobile, "123456")
        Constant.IS_LOGIN = true
    }

    /**
     * first() throws NoSuchElementException when no user has this mobile. The result is the live
     * store record, so reading it after an action shows the server's changes.
     */
    private fun user(mobile: String) = server.store.users.first { it.mobile == mobile }

    /** The launcher with a saved login, switched to its "我的" tab once the user has loaded. */
    private fun openMyTab(mobile: String): MainActivity {
        // The login is saved before MainActivity is built, so the app finds it while starting up.
        Backend.savedLogin(mobile)
        return openMyTab(Robolectric.buildActivity(MainActivity::class.java).setup().get(), mobile)
    }

    private fun openMyTab(main: MainActivity, mobile: String): MainActivity {
        // The tab bar is the second child of the content container's parent. Its first child holds
        // one view per tab, and index 2 is the "我的" tab that the next line clicks.
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as CommonTabLayout
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Waiting until the name view shows the store's name proves the user data came back from
        // the server, not just that the tab changed.
        assertTrue(Backend.idleUntil { main.findViewById<TextView>(R.id.name)?.text?.toString() == user(mobile).name })
        return main
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null when none matches. It is used on dialogs, whose rows have no known id.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Earnings for the seed uploader of video 903: a new user buys it with coins a test gives. Runs the app's
     * client while a screen is open (its interceptor reports to the screen on top), then restores the token.
     */
    private fun earnFromVideo(buyer: String) {
        // The current token is kept so the screen's own user is signed in again after the
        // purchase.
        val token = Constant.TOKEN
        Constant.TOKEN = server.createUser(buyer, "123456")
        // 8 coins are given to the buyer, and the purchase must report true in its data.
        server.giveCoins(buyer, 8)
        assertTrue(runBlocking { ApiServiceClient.apiService.buyVideo(903, null) }.data)
        Constant.TOKEN = token
    }

    @Test
    fun job79MyDashboard() {
        // A user with 30 coins and VIP status, seeded before the tab loads.
        val mobile = "13900001501"
        server.createUser(mobile, "123456")
        server.giveCoins(mobile, 30)
        server.setVip(mobile, true)
        val main = openMyTab(mobile)
        // 30 coins show as "30.0", while the untouched balance shows as "0.00", so the two figures
        // use different formats.
        assertEquals("30.0", main.findViewById<TextView>(R.id.coin).text.toString())
        assertEquals("0.00", main.findViewById<TextView>(R.id.balance).text.toString())
        assertTrue(main.findViewById<TextView>(R.id.vipTime).text.startsWith("VIP:"))
        // VIP must also reach the app-wide login entity, not only the label.
        assertEquals(true, App.loginEntity?.user?.vip)

        // hideMoney masks the coin figure with a password transformation instead of clearing its
        // text.
        main.findViewById<View>(R.id.hideMoney).performClick()
        assertTrue(main.findViewById<TextView>(R.id.coin).transformationMethod is PasswordTransformationMethod)
        main.findViewById<View>(R.id.myCoin).performClick()
        // Exactly one screen is started by the coin entry: the coin screen.
        assertEquals(listOf(MyCoinActivity::class.java.name), startedScreens(main))
    }

    @Test
    fun job80EditProfileNameCityAndAvatar() {
        val mobile = "13900001502"
        val main = openMyTab(mobile)
        // Waits until the client endpoint points at the test server, so the requests made by the
        // info screens reach it.
        assertTrue(Backend.idleUntil { Constant.END_POINT.startsWith(server.baseUrl) })
        main.findViewById<View>(R.id.infoBg).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(PersonalInfoActivity::class.java.name, open.component?.className)
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java, open).setup().get()
        // The mobile is shown masked: for 13900001502, the first three and the last four digits
        // are kept and the middle four become stars.
        assertTrue(visibleTexts(info.window.decorView).contains("139****1502"))

        info.findViewById<View>(R.id.nameLayout).performClick()
        val setName = Robolectric.buildActivity(SetNameActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        setName.findViewById<EditText>(R.id.name).setText("新昵称")
        setName.findViewById<View>(R.id.rightText).performClick()
        // The name screen finishes only after the save succeeds, and by then the store holds the
        // new name.
        assertTrue(Backend.idleUntil { setName.isFinishing })
        assertEquals("新昵称", user(mobile).name)

        info.findViewById<View>(R.id.areaLayout).performClick()
        // The main looper is idled so the area dialog is showing before it is searched.
        shadowOf(Looper.getMainLooper()).idle()
        // The city is picked by its text. Both the store and App.TEST_AREA_NAME must then hold it.
        textView(ShadowDialog.getLatestDialog().window!!.decorView, "上海市")!!.performClick()
        assertTrue(Backend.idleUntil { user(mobile).cityName == "上海市" })
        assertEquals("上海市", App.TEST_AREA_NAME)

        // The permissions are granted first, so tapping the avatar row starts the picker at once
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info.findViewById<View>(R.id.headImageLayout).performClick()
        val pick = shadowOf(info).nextStartedActivityForResult
        // Any small file works, because the picker's result carries only the file's path, under
        // the extra key the screen reads.
        val photo = File.createTempFile("head", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(photo.path)))
        // The avatar URL must be DOMAIN, with any trailing slash removed, followed by "/image_". A
        // DOMAIN ending in "/" therefore still yields a single slash.
        assertTrue(Backend.idleUntil { user(mobile).headImage.startsWith(Constant.DOMAIN.trimEnd('/') + "/image_") })
    }

    @Test
    fun job81BuyCoinsStaysUnpaid() {
        val mobile = "13900001503"
        signIn(mobile)
        val coin = Robolectric.buildActivity(MyCoinActivity::class.java).setup().get()
        val list = coin.findViewById<RecyclerView>(R.id.recyclerView)
        // A child count above 1 means at least two package rows are bound, so child 1 exists.
        assertTrue(Backend.idleUntil { list.childCount > 1 })
        // Row 1 is the second package, which is matched below against coinPackages[1].
        list.getChildAt(1).performClick()
        coin.findViewById<View>(R.id.pay).performClick()
        coin.findViewById<View>(R.id.wxPay).performClick()
        coin.findViewById<View>(R.id.cofirm).performClick()
        val second = server.store.coinPackages[1]
        // Waits for a coin order from this user. The newest order is then checked against the
        // chosen package.
        assertTrue(Backend.idleUntil { server.store.orders.any { it.userId == user(mobile).id && it.kind == "coin" } })
        val order = server.store.orders.last { it.userId == user(mobile).id }
        assertEquals(second.id, order.refId)
        // Choosing WeChat pay and confirming creates the order, but its status stays 1 and no
        // coins are credited, so the screen still shows "0.0".
        assertEquals(1, order.status)
        assertEquals(0.0, user(mobile).coin, 0.0)
        assertEquals("0.0", coin.findViewById<TextView>(R.id.coin).text.toString())
    }

    @Test
    fun job82CoinHistory() {
        val mobile = "13900001504"
        signIn(mobile)
        server.giveCoins(mobile, 12)
        // moneyType 1 opens the coin history. Job 83 shows the earnings screen sending 2 to the
        // same screen.
        val history = Robolectric.buildActivity(ReturnsDetailsActivity::class.java, Intent().putExtra("moneyType", 1)).setup().get()
        assertTrue(Backend.idleUntil { visibleTexts(history.window.decorView).contains("系统赠送学习币") })
        val texts = visibleTexts(history.window.decorView)
        // The 12 coins from giveCoins appear as a single "+12.0" income row, next to the tab
        // labels.
        assertTrue(texts.containsAll(listOf("金币明细", "收入", "支出", "+12.0")))
    }

    @Test
    fun job83EarningsOverviewPie() {
        // This is the seed uploader of video 903, so a purchase by another user gives it earnings.
        val mobile = "13800000002"
        Backend.savedLogin(mobile)
        // The controller is kept so the launcher can be paused and resumed after the earning.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = openMyTab(controller.get(), mobile)
        earnFromVideo("13900001505")
        // Pausing and resuming makes the tab reload the user. The wait then proves the login
        // entity's balance matches the store's, formatted to two decimals; for example, 1.6
        // becomes "1.60".
        controller.pause().resume()
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.balance == "%.2f".format(user(mobile).balance) })
        main.findViewById<View>(R.id.balanceLayout).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(MyEarningsActivity::class.java.name, open.component?.className)
        val earnings = Robolectric.buildActivity(MyEarningsActivity::class.java, open).setup().get()
        val chart = earnings.findViewById<PieChart>(R.id.chart)
        assertTrue(Backend.idleUntil { chart.data != null })
        // At least one pie entry must have a label starting with the video-earnings text.
        assertTrue(chart.data!!.dataSet.entries.any { it.label!!.startsWith("视频收益 ") })
        assertEquals("%.2f".format(user(mobile).balance), earnings.findViewById<TextView>(R.id.balance).text.toString())
        earnings.findViewById<View>(R.id.tv_earning_detail).performClick()
        val detail = shadowOf(earnings).nextStartedActivity
        assertEquals(ReturnsDetailsActivity::class.java.name, detail.component?.className)
        // The earnings detail opens the same history screen as the coin history, but with
        // moneyType 2.
        assertEquals(2, detail.getIntExtra("moneyType", 0))
    }

    @Test
    fun job84BindAlipayAndWithdraw() {
        val mobile = "13800000002"
        signIn(mobile)
        // The screen is built before the earning, so its first load sees the old balance. The
        // pause and resume on the next lines make it load again.
        val controller = Robolectric.buildActivity(WithdrawalActivity::class.java).setup()
        earnFromVideo("13900001506")
        val withdrawal = controller.pause().resume().get()
        val before = user(mobile).balance
        // The hint shows the store balance through Kotlin's Double toString; for example, 2.0
        // gives "可提现2.0元". This differs from the two-decimal format on the earnings screen.
        assertTrue(Backend.idleUntil { withdrawal.findViewById<EditText>(R.id.moneyEdit).hint == "可提现${before}元" })
        withdrawal.findViewById<View>(R.id.accountLayout).performClick()
        // The account row starts Alipay binding for a result. The test builds that screen from the
        // same intent.
        val bind = shadowOf(withdrawal).nextStartedActivityForResult
        assertEquals(AliBindActivity::class.java.name, bind.intent.component?.className)
        val ali = Robolectric.buildActivity(AliBindActivity::class.java, bind.intent).setup().get()
        ali.findViewById<EditText>(R.id.accountEdit).setText("wang@example.com")
        ali.findViewById<EditText>(R.id.nameEdit).setText("王小二")
        ali.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { ali.isFinishing })
        // The bind screen's result intent is handed back to the withdrawal screen here, which then
        // shows the bound name.
        shadowOf(withdrawal).receiveResult(bind.intent, Activity.RESULT_OK, shadowOf(ali).resultIntent)
        assertTrue(Backend.idleUntil { withdrawal.findViewById<TextView>(R.id.account).text.toString() == "王小二" })

        withdrawal.findViewById<EditText>(R.id.moneyEdit).setText("0.5")
        withdrawal.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "提现申请已提交" })
        // The 0.5 is taken from the store balance right away, and a withdrawal of 0.5 is recorded.
        assertEquals(before - 0.5, user(mobile).balance, 0.001)
        assertTrue(server.store.withdrawals.any { it.userId == user(mobile).id && it.amount == 0.5 })
    }

    @Test
    fun job84WithdrawRefusedWithoutAccountOrOverBalance() {
        val mobile = "13900001507"
        signIn(mobile)
        val withdrawal = Robolectric.buildActivity(WithdrawalActivity::class.java).setup().get()
        val money = withdrawal.findViewById<EditText>(R.id.moneyEdit)
        // A new user's zero balance is shown as "0.0".
        assertTrue(Backend.idleUntil { money.hint == "可提现0.0元" })
        money.setText("1")
        withdrawal.findViewById<View>(R.id.submit).performClick()
        // This is checked right after the click with no wait, so the missing-account check happens
        // before any request.
        assertEquals("请添加账户", ShadowToast.getTextOfLatestToast())

        // The account is added straight through the API. The next tap on the Alipay row makes the
        // screen fetch and show it.
        runBlocking { ApiServiceClient.apiService.addAliPayAccount("a@example.com", "张三") }
        withdrawal.findViewById<View>(R.id.aliPayLayout).performClick()
        assertTrue(Backend.idleUntil { withdrawal.findViewById<TextView>(R.id.account).text.toString() == "张三" })
        withdrawal.findViewById<View>(R.id.submit).performClick()
        // With an account present, 1 is more than the 0.0 balance and is refused on the spot. A
        // lone "." is refused the same way, and no withdrawal is stored.
        assertEquals("金额非法", ShadowToast.getTextOfLatestToast())
        money.setText(".")
        withdrawal.findViewById<View>(R.id.submit).performClick()
        assertEquals("金额非法", ShadowToast.getTextOfLatestToast())
        assertFalse(server.store.withdrawals.any { it.userId == user(mobile).id })
    }

    @Test
    fun job84OfflineBindAndWithdrawSayNoNetwork() {
        val mobile = "13900001509"
        signIn(mobile)
        // The balance is set directly on the store record, so a withdrawal of 1 would otherwise be
        // affordable.
        user(mobile).balance = 5.0
        val controller = Robolectric.buildActivity(WithdrawalActivity::class.java).setup()
        val withdrawal = controller.get()
        runBlocking { ApiServiceClient.apiService.addAliPayAccount("a@example.com", "张三") }
        withdrawal.findViewById<View>(R.id.aliPayLayout).performClick()
        assertTrue(Backend.idleUntil { withdrawal.findViewById<TextView>(R.id.account).text.toString() == "张三" })
        // From here on every request fails. The reload on resume shows the network toast.
        Backend.offline()
        controller.pause().resume()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        // The toast is reset so each later wait sees a new toast, not the one from the reload.
        ShadowToast.reset()
        withdrawal.findViewById<EditText>(R.id.moneyEdit).setText("1")
        withdrawal.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        val ali = Robolectric.buildActivity(AliBindActivity::class.java).setup().get()
        // The WeChat bind screen is started with an id extra.
        val wx = Robolectric.buildActivity(WeChatBindActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        for (bind in listOf(ali, wx)) {
            ShadowToast.reset()
            bind.findViewById<EditText>(R.id.nameEdit).setText("王小二")
            bind.findViewById<View>(R.id.rightText).performClick()
            // Each bind screen shows the network toast and stays open. The store balance then
            // remains 5.0.
            assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" } && !bind.isFinishing)
        }
        assertEquals(5.0, user(mobile).balance, 0.001)
    }

    @Test
    fun job85MessagesInbox() {
        val mobile = "13900001508"
        signIn(mobile)
        val inbox = Robolectric.buildActivity(MyMessageActivity::class.java).setup().get()
        // The platform entry opens the message list with type 3.
        inbox.findViewById<View>(R.id.platform).performClick()
        val open = shadowOf(inbox).nextStartedActivity
        assertEquals(MessageListActivity::class.java.name, open.component?.className)
        assertEquals(3, open.getIntExtra("type", 0))
        val list = Robolectric.buildActivity(MessageListActivity::class.java, open).setup().get()
        assertTrue(Backend.idleUntil { visibleTexts(list.window.decorView).contains("欢迎加入好题库，祝您备考顺利") })
        assertTrue(visibleTexts(list.window.decorView).contains("平台通知"))
        // Opening the list marks every category 3 notice as read, while category 2 notices stay
        // unread.
        assertTrue(server.store.notices.filter { it.userId == user(mobile).id && it.category == 3 }.all { it.read })
        assertTrue(server.store.notices.any { it.userId == user(mobile).id && it.category == 2 && !it.read })
    }
}
