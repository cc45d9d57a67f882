/*
 * Covers the promotion, scan, service and settings screens of the "我的" tab under Robolectric,
 * against Backend's test server, which is reset before each test. Screens are reached in one of
 * two ways. myTab and fromMyTab start MainActivity with a saved login, switch to the tab and build
 * the activity from the intent a tapped entry started; open builds a screen directly after
 * signInAs. Tests seed or read Backend.server.store directly, and they lock on the store when they
 * change its records from the test thread. They wait with Backend.idleUntil until views, toasts or
 * store records change, and they check started screens through startedScreens and Robolectric's
 * activity shadows.
 */
package com.valtabex.android.haotiku.ui.my

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.flyco.tablayout.CommonTabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.ask.signInAs
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.my.agent.AgentActivity
import com.valtabex.android.haotiku.ui.my.coin.ReturnsDetailsActivity
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import com.valtabex.android.haotiku.ui.my.message.MessageListActivity
import com.valtabex.android.haotiku.ui.my.creditcard.CreditCardActivity
import com.valtabex.android.haotiku.ui.my.popularize.PopularizeHaveGiftActivity
import com.valtabex.android.haotiku.ui.my.popularize.PopularizeUpgradeActivity
import com.valtabex.android.haotiku.ui.my.popularize.PromoteCodeActivity
import com.valtabex.android.haotiku.ui.my.recruitment.RecruitmentActivity
import com.valtabex.android.haotiku.ui.my.setting.SystemSettingsActivity
import com.valtabex.android.haotiku.ui.my.setting.abouts.AboutUsActivity
import com.valtabex.android.haotiku.ui.my.setting.advertise.AdvertisingCooperationActivity
import com.valtabex.android.haotiku.ui.my.setting.devices.DevicesActivity
import com.valtabex.android.haotiku.ui.my.setting.feedbacks.FeedBackActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 89-103: the "我的" tab's promotion, scan, service and settings screens. */
@RunWith(RobolectricTestRunner::class)
class MyServiceJobsTest {
    /**
     * These are getters, so the store and the application are looked up again on every use.
     */
    private val store get() = Backend.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Backend.reset()

    /**
     * Returns the store user that signInAs logs in. The delete and device tests read its fields
     * afterwards.
     */
    private fun signIn(mobile: String) = signInAs(mobile)

    /**
     * Takes only String extras. Each pair becomes one extra on an explicit intent for T, and the
     * screen is fully set up before it is returned.
     */
    private inline fun <reified T : Activity> open(vararg extras: Pair<String, String>): T {
        val intent = Intent(app, T::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun texts(a: Activity) = visibleTexts(a.window.decorView)
    /** The view with [id] that was added last, e.g. in a dialog shown over the screen. */
    private fun <T : View> Activity.view(id: Int): T {
        // A pre-order walk that collects every view with the id, in layout order, across the whole
        // window.
        fun all(v: View): List<View> = listOf(v).filter { it.id == id } + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // The last match in layout order is returned. last() throws NoSuchElementException when no
        // view has the id, and the unchecked cast fails only where the caller uses the wrong type.
        @Suppress("UNCHECKED_CAST") return all(window.decorView).last() as T
    }
    /**
     * The cast keeps null when no dialog has been shown.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog?

    /** The "我的" tab of a started app, for a saved login of [mobile]. */
    private fun myTab(mobile: String, vip: Boolean = false): Pair<MainActivity, MyFragment> {
        Backend.savedLogin(mobile)
        // VIP is set before MainActivity is built, so the first user load already includes it.
        if (vip) Backend.server.setVip(mobile, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as CommonTabLayout
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // single() fails if the tab holds anything other than exactly one MyFragment.
        val my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        // Waits on the app-wide login entity, so the user data has arrived before any entry is
        // tapped.
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.mobile == mobile })
        // The result is dropped. Together with the loop below, this clears the screens started
        // while the tab loaded, so tests see only their own starts.
        startedScreens(main)
        // Each call takes one for-result start off the shadow's queue, until none is left.
        while (shadowOf(main).nextStartedActivityForResult != null) Unit
        return main to my
    }

    /** The screen that the "我的" tab's entry [entry] opens, started with the intent the tab sends. */
    private fun fromMyTab(mobile: String, entry: Int): Activity {
        val (main, _) = myTab(mobile)
        main.findViewById<View>(entry).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The screen class comes from the intent's component, so any entry works without naming
        // its class here. asSubclass fails unless that class is an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Copies the drawable's ARGB pixels, turns them into luminance, binarizes them and runs
     * ZXing's QR reader. It throws when no code is found, which is why job89 wraps the call in
     * runCatching while the image is still loading.
     */
    private fun decode(image: ImageView): String {
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job89PromotionPosterAndQrCode() {
        // Write permission and mounted storage are needed for the first save to succeed.
        // Unmounting later makes the second save report "保存失败".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val promote = fromMyTab("13711060089", R.id.promoteCode) as PromoteCodeActivity
        val me = store.userByMobile("13711060089")!!
        assertTrue(texts(promote).containsAll(listOf("专属海报", "二维码")))
        // Page 1 is the QR page, and the right-hand action must become visible for it.
        promote.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Backend.idleUntil { promote.findViewById<View>(R.id.rightLayout).visibility == View.VISIBLE })
        val qr = promote.view<ImageView>(R.id.qrCode)
        // The decoded QR text must be store.base, then "share/", then this user's id.
        assertTrue(Backend.idleUntil { runCatching { decode(qr) }.getOrNull() == "${store.base}share/${me.id}" })
        promote.findViewById<View>(R.id.rightLayout).performClick()
        promote.view<View>(R.id.save).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("保存完成") == true })
        // The success toast ends in "-> " followed by the saved file's path, and that file must
        // not be empty. The toast text doubles as the assertion message.
        assertTrue(ShadowToast.getTextOfLatestToast(), File(ShadowToast.getTextOfLatestToast().substringAfter("-> ")).length() > 0)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        promote.view<View>(R.id.save).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "保存失败" })
    }

    @Test
    fun job90PromotionGiftsAndFigures() {
        Backend.server.createUser("13711060090", "123456")
        val me = store.userByMobile("13711060090")!!
        val friend = Backend.server.createUser("13711061090", "123456").let { store.userByMobile("13711061090")!! }
        // The invite link and the reward are set under the store lock. The gift screen must then
        // show one invited person, earnings of "5.0", and a row with the friend's name in front of
        // the reward reason.
        synchronized(store) { friend.inviterId = me.id; store.change(me, 2, 5.0, "邀请好友注册奖励", 13, providerId = friend.id) }
        val gifts = fromMyTab("13711060090", R.id.ll_popularize) as PopularizeHaveGiftActivity
        assertTrue(Backend.idleUntil { gifts.findViewById<TextView>(R.id.all_people).text == "1" })
        assertEquals("5.0", gifts.findViewById<TextView>(R.id.all_earning).text.toString())
        assertTrue(Backend.idleUntil { texts(gifts).containsAll(listOf("${friend.name}邀请好友注册奖励", "+5.0")) })
    }

    @Test
    fun job91CommissionInfoLeadsToAgent() {
        signIn("13711060091")
        val upgrade = open<PopularizeUpgradeActivity>()
        val reward = store.config
        // The expected lines are built from the config's spreadNormal and spreadVip values, so
        // changing the config changes the text.
        assertTrue(Backend.idleUntil { "普通用户推广VIP会员获取${reward.spreadNormal}元佣金" in texts(upgrade) })
        assertTrue("VIP用户推广VIP会员获取${reward.spreadVip}元佣金" in texts(upgrade))
        upgrade.findViewById<View>(R.id.btn_to_up).performClick()
        assertEquals(listOf(AgentActivity::class.java.name), startedScreens(upgrade))
    }

    @Test
    fun job92AgentStatusAndRenewal() {
        val agent = fromMyTab("13711060092", R.id.agent) as AgentActivity
        val me = store.userByMobile("13711060092")!!
        // The agent screen shows the mobile and the login entity's extendTips. With no agentEnd
        // set, it has no renewal button.
        assertTrue(texts(agent).containsAll(listOf("13711060092", App.loginEntity!!.user.extendTips)))
        assertFalse("立即续费" in texts(agent))
        agent.findViewById<View>(R.id.open).performClick()
        // Tapping open shows an alert that names the WeChat contact from the config's
        // agentCustomerService tip.
        assertTrue(shadowOf(latestAlert()).message.toString() == "请添加微信${store.config.tips["agentCustomerService"]}联系客服处理")

        // A far-future agentEnd is set under the lock. Signing in again and opening a new screen
        // then shows both renewal actions.
        synchronized(store) { me.agentEnd = "2099-01-01 00:00:00" }
        signIn("13711060092")
        val renew = open<AgentActivity>()
        assertTrue(texts(renew).containsAll(listOf("立即续费", "微信续费")))
    }

    @Test
    fun job93InviteFriendsByShare() {
        val (main, _) = myTab("13711060093")
        main.findViewById<View>(R.id.recommendApp).performClick()
        // recommendApp shows the share panel with its WeChat and QZone buttons.
        assertTrue(main.view<View>(R.id.wxShare).isShown && main.view<View>(R.id.qzoneShare).isShown)
        main.view<View>(R.id.qqShare).performClick()
        // A QQ share ends with a failure toast, after which the panel is no longer shown.
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "QQ分享失败" })
        assertTrue(Backend.idleUntil { !main.view<View>(R.id.qqShare).isShown })
    }

    @Test
    fun job94ScanFromMyTab() {
        val question = store.questions.first()
        val (main, my) = myTab("13711060094", vip = true)
        main.findViewById<View>(R.id.myScan).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(QRCodeActivity::class.java.name, scan.intent.component!!.className)
        // A valid code is the scan page URL with a JSON query carrying the question id, the type
        // "question" and vip true. It opens the single-question screen with that id and isScan
        // set.
        val code = "https://api.question-bank.example/h5/scan.html?{\"id\":\"${question.id}\",\"type\":\"question\",\"vip\":true}"
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(QRCodeActivity.QRCODE_CODE, code))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SingleQuestionActivity::class.java.name, opened.component!!.className)
        assertEquals(question.id, opened.getIntExtra("id", 0))
        assertTrue(opened.getBooleanExtra("isScan", false))

        val page = "https://api.question-bank.example/h5/scan.html"
        // Three bad codes are tried: another host, the scan page with no query, and a key=value
        // query that is not JSON. Each one shows the same "cannot recognise" alert.
        for (bad in listOf("https://other.example/x?{}", page, "$page?id=${question.id}")) {
            main.findViewById<View>(R.id.myScan).performClick()
            val again = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra(QRCodeActivity.QRCODE_CODE, bad))
            assertEquals("无法识别，请扫描好题库标准二维码", shadowOf(latestAlert()).message.toString())
        }
        // The tab fragment must still be attached after all four scan results.
        assertTrue(my.isAdded)
    }

    @Test
    fun job94ScanNeedsVip() {
        val (main, _) = myTab("13711060194")
        main.findViewById<View>(R.id.myScan).performClick()
        // For a non-VIP user, the tap starts no scanner and shows the upgrade hint instead.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals("升级Vip, 就可以解锁新功能哦!", main.view<TextView>(R.id.hint).text.toString())
    }

    @Test
    fun job95RecruitmentApplication() {
        val recruit = fromMyTab("13711060095", R.id.recruitment) as RecruitmentActivity
        val me = store.userByMobile("13711060095")!!
        // The job types are loaded from the server before the picker is opened.
        assertTrue(Backend.idleUntil { recruit.typeList.isNotEmpty() })
        recruit.findViewById<View>(R.id.typeLayout).performClick()
        val list = recruit.view<RecyclerView>(R.id.list)
        // The picker list has one row per job in the config.
        assertTrue(Backend.idleUntil { list.childCount == store.config.recruitJobs.size })
        list.getChildAt(1).performClick()
        assertEquals(store.config.recruitJobs[1], recruit.findViewById<TextView>(R.id.typeText).text.toString())
        recruit.findViewById<EditText>(R.id.name).setText("张老师")
        recruit.findViewById<EditText>(R.id.mobile).setText("1371106")
        recruit.findViewById<EditText>(R.id.description).setText("五年教研经验")
        recruit.findViewById<View>(R.id.submit).performClick()
        // A 7-digit mobile is refused on the spot, with no wait. The 11-digit number on the next
        // lines is accepted, and the screen finishes.
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast())
        recruit.findViewById<EditText>(R.id.mobile).setText("13711069095")
        recruit.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { recruit.isFinishing })
        // single() requires exactly one recruit entry for this user, holding the job, name, mobile
        // and description in that order.
        val saved = store.feedback.single { it.userId == me.id && it.kind == "recruit" }
        assertEquals(listOf(store.config.recruitJobs[1], "张老师", "13711069095", "五年教研经验"), listOf(saved.job, saved.name, saved.mobile, saved.content))
    }

    @Test
    fun job96CustomerServicePages() {
        val (main, _) = myTab("13711060096")
        main.findViewById<View>(R.id.customerService).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(DocumentWebPreviewActivity::class.java.name, page.component!!.className)
        // The customer-service page is a web preview of the config URL, titled "在线客服".
        assertEquals(listOf(store.config.customerServiceUrl, "在线客服"), listOf(page.getStringExtra("path"), page.getStringExtra("title")))
    }

    @Test
    fun job96VipServiceNeedsVip() {
        // This screen is built without switching tabs, because vipServiceLayout is found on the
        // launcher as it opens.
        Backend.savedLogin("13711060196")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.mobile == "13711060196" })
        home.findViewById<View>(R.id.vipServiceLayout).performClick()
        // For a non-VIP user, nothing is started and the upgrade title is shown.
        assertEquals(emptyList<String>(), startedScreens(home))
        assertEquals("升级Vip, 就可以解锁新功能哦!", home.view<TextView>(R.id.title).text.toString())

        // A new launcher is built after setVip, so the new status is loaded, and the same entry
        // then opens the page titled "VIP客服".
        Backend.server.setVip("13711060196", true)
        val vipHome = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.vip == true })
        vipHome.findViewById<View>(R.id.vipServiceLayout).performClick()
        val page = shadowOf(vipHome).nextStartedActivity
        assertEquals(listOf(DocumentWebPreviewActivity::class.java.name, store.config.customerServiceUrl, "VIP客服"),
            listOf(page.component!!.className, page.getStringExtra("path"), page.getStringExtra("title")))
    }

    @Test
    fun job97CreditCardOfferSaved() {
        val card = fromMyTab("13711060097", R.id.creditCard) as CreditCardActivity
        // The offer URL reaches the card screen through its url extra.
        assertEquals(store.config.creditCardUrl, card.intent.getStringExtra("url"))
        card.findViewById<View>(R.id.save).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("保存本地成功") == true })
        // The toast text after the success prefix is the saved file's path, and that file must not
        // be empty.
        val saved = File(ShadowToast.getTextOfLatestToast().removePrefix("保存本地成功"))
        assertTrue(saved.length() > 0)
    }

    @Test
    fun job98SystemSettings() {
        // A 4096-byte cache file makes the size label non-empty. Clearing the cache must delete
        // the file and empty the label.
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(4096))
        val settings = fromMyTab("13711060098", R.id.settings) as SystemSettingsActivity
        // Only one device is counted: the login made by myTab.
        assertEquals("1", settings.findViewById<TextView>(R.id.deviceCount).text.toString())
        assertTrue(settings.findViewById<TextView>(R.id.cacheSize).text.isNotEmpty())
        settings.findViewById<View>(R.id.cacheSizeLayout).performClick()
        assertTrue(Backend.idleUntil { settings.findViewById<TextView>(R.id.cacheSize).text.isEmpty() })
        assertFalse(File(app.cacheDir, "old.bin").exists())
        settings.findViewById<View>(R.id.user_protocol).performClick()
        settings.findViewById<View>(R.id.about_us).performClick()
        settings.findViewById<View>(R.id.devices).performClick()
        // Compared as a set, so the order in which the three screens start is not checked.
        assertEquals(setOf(RichTextActivity::class.java.name, AboutUsActivity::class.java.name, DevicesActivity::class.java.name), startedScreens(settings).toSet())

        settings.findViewById<View>(R.id.exit_login).performClick()
        assertEquals(listOf(LoginActivity::class.java.name), startedScreens(settings))
        // Logging out starts only the login screen, clears the login flag and token to false and
        // "", and finishes the settings screen.
        assertEquals(listOf(false, ""), listOf(Constant.IS_LOGIN, Constant.TOKEN))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun job99DeleteMyAccount() {
        val me = signIn("13711060099")
        val settings = open<SystemSettingsActivity>()
        settings.findViewById<View>(R.id.logout_account).performClick()
        // The confirm button belongs to the dialog shown by the previous tap, found as the last
        // view with that id.
        settings.view<View>(R.id.stv_confirm).performClick()
        assertTrue(Backend.idleUntil { MainActivity::class.java.name in startedScreens(settings) })
        // The store record is flagged deleted and can no longer be found by mobile, and the client
        // token is cleared.
        assertTrue(me.deleted)
        assertNull(store.userByMobile("13711060099"))
        assertEquals("", Constant.TOKEN)
    }

    @Test
    fun job99DeleteRefusedKeepsTheLogin() {
        val me = signIn("13711060199")
        val settings = open<SystemSettingsActivity>()
        // With this user's device records removed, the confirm leads to LoginActivity instead of
        // MainActivity.
        synchronized(store) { store.devices.removeIf { it.userId == me.id } }
        settings.findViewById<View>(R.id.logout_account).performClick()
        settings.view<View>(R.id.stv_confirm).performClick()
        assertTrue(Backend.idleUntil { LoginActivity::class.java.name in startedScreens(settings) })
        // The condition never holds, so idleUntil runs out its limit and lets late callbacks run.
        // After that, no further screen may have started, the token is kept and the user is not
        // deleted.
        Backend.idleUntil(500) { false }
        assertEquals(emptyList<String>(), startedScreens(settings))
        assertTrue(Constant.TOKEN.isNotEmpty())
        assertFalse(me.deleted)
    }

    @Test
    fun job82To100RequestsFailingOffline() {
        signIn("13711060082")
        // Twelve grants of one coin give twelve history rows, and the first page shows ten of
        // them.
        repeat(12) { Backend.server.giveCoins("13711060082", 1) }
        val history = open<ReturnsDetailsActivity>()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        val rows = list.adapter as BaseQuickAdapter<*, *>
        assertTrue(Backend.idleUntil { rows.data.size == 10 })
        val recruit = open<RecruitmentActivity>()
        assertTrue(Backend.idleUntil { recruit.typeList.isNotEmpty() })
        Backend.offline()
        // Scrolling to position 10 starts a load-more request while offline, which must leave the
        // load-more status at Fail.
        list.scrollToPosition(10)
        assertTrue(Backend.idleUntil { rows.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail })
        // These screens are built offline only to run their failing first loads; setup must still
        // complete.
        listOf(RecruitmentActivity::class.java, MyEarningsActivity::class.java, MessageListActivity::class.java)
            .forEach { Robolectric.buildActivity(it).setup() }

        recruit.findViewById<View>(R.id.typeLayout).performClick()
        assertTrue(Backend.idleUntil { recruit.view<RecyclerView>(R.id.list).childCount > 0 })
        recruit.view<RecyclerView>(R.id.list).getChildAt(0).performClick()
        listOf(R.id.name to "张老师", R.id.mobile to "13711069095", R.id.description to "五年教研经验").forEach { (id, text) -> recruit.findViewById<EditText>(id).setText(text) }
        recruit.findViewById<View>(R.id.submit).performClick()
        // An offline submit must dismiss its dialog and leave the form open.
        assertTrue(Backend.idleUntil { !ShadowDialog.getLatestDialog().isShowing })
        assertFalse(recruit.isFinishing)

        val devices = open<DevicesActivity>()
        val refresh = devices.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The refreshing flag is set by hand before getData, which must clear it even though the
        // request fails.
        refresh.isRefreshing = true
        devices.getData()
        assertTrue(Backend.idleUntil { !refresh.isRefreshing })

        // The base URL system property is set before the retry. Position 10 is the failed
        // load-more row, and tapping it loads again until all 12 rows are shown.
        System.setProperty("haotiku.base.url", Backend.server.baseUrl)
        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        assertTrue(Backend.idleUntil { rows.data.size == 12 })
    }

    @Test
    fun job100ManageLoggedInDevices() {
        val me = signIn("13711060100")
        // A second device login is added to the store under its lock.
        synchronized(store) { store.login(me, "Pixel 8", "imei-second", "android", "") }
        val devices = open<DevicesActivity>()
        // "test" is the model of the device from the sign-in, shown next to the added one.
        assertTrue(Backend.idleUntil { texts(devices).containsAll(listOf("test", "Pixel 8")) })
        val rv = devices.findViewById<RecyclerView>(R.id.recyclerView)
        // The row is chosen by its visible text, and its delete button is tapped.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { "Pixel 8" in visibleTexts(it) }
        row.findViewById<View>(R.id.tvDelete).performClick()
        assertTrue(Backend.idleUntil { "Pixel 8" !in texts(devices) })
        // Only the sign-in device is left in the store for this user.
        assertEquals(listOf("test"), store.devices.filter { it.userId == me.id }.map { it.model })
    }

    @Test
    fun job101AboutUsShowsVersion() {
        val about = open<AboutUsActivity>()
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertTrue(!version.isNullOrBlank())
        // The version label must equal the package's versionName, which must not be blank.
        assertEquals(version, about.findViewById<TextView>(R.id.tv_current_version).text.toString())
    }

    @Test
    fun job102AdvertisingCooperationRequest() {
        val me = signIn("13711060102")
        val form = open<AdvertisingCooperationActivity>()
        form.findViewById<EditText>(R.id.edt_contact_name).setText("李经理")
        form.findViewById<View>(R.id.tv_commit).performClick()
        // A contact name alone is refused right away with the phone prompt, and nothing is stored.
        assertEquals("请输入联系人电话", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.edt_contact_phone).setText("13711069102")
        form.findViewById<EditText>(R.id.edt_remark).setText("想在题库首页投放培训广告")
        form.findViewById<View>(R.id.tv_commit).performClick()
        assertTrue(Backend.idleUntil { form.isFinishing })
        val saved = store.feedback.single { it.userId == me.id && it.kind == "cooperation" }
        // The name, phone and remark are saved as one cooperation entry for this user.
        assertEquals(listOf("李经理", "13711069102", "想在题库首页投放培训广告"), listOf(saved.name, saved.mobile, saved.content))
    }

    @Test
    fun job103Feedback() {
        val feedback = fromMyTab("13711060103", R.id.feedback_layout) as FeedBackActivity
        val me = store.userByMobile("13711060103")!!
        feedback.findViewById<View>(R.id.submit).performClick()
        // An empty submit is refused on the spot with a prompt.
        assertEquals("请先输入您的意见反馈", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.edt_input_content).setText("希望增加夜间模式")
        // The counter shows the 8 characters typed out of a 500-character limit.
        assertEquals("8/500字", feedback.findViewById<TextView>(R.id.tv_content_num).text.toString())
        feedback.findViewById<View>(R.id.submit).performClick()
        assertTrue(Backend.idleUntil { feedback.isFinishing })
        val saved = store.feedback.single { it.userId == me.id && it.kind == "feedback" }
        // Besides the text, the entry records "android" as the OS and the app's versionName.
        assertEquals(listOf("希望增加夜间模式", "android", feedback.packageManager.getPackageInfo(feedback.packageName, 0).versionName),
            listOf(saved.content, saved.os, saved.version))
    }
}
