/*
 * Robolectric tests that drive the VIP purchase, WeChat login, share, bind and pay callbacks,
 * push-driven refresh, QR scanning, the rich text viewer, video choosing and the register screen
 * against the in-process `Backend` server. Each test signs a user in by writing `Constant`
 * globals, builds activities with Robolectric and then polls `Backend.idleUntil` until screens
 * show what the server returned. Assertions read both the UI and `server.store`, so server state
 * and screen state are checked together. `setUp` must run first so every test starts from an empty
 * store.
 */
package com.valtabex.android.haotiku.ui.platform

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.register.RegisterActivity
import com.valtabex.android.haotiku.ui.my.video.MyVideoActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WeChatBindActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WithdrawalActivity
import com.valtabex.android.haotiku.ui.test.pay.CheckstandActivity
import com.valtabex.android.haotiku.ui.test.video.RecordVideoHintActivity
import com.valtabex.android.haotiku.ui.test.video.UploadVideoActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipHintActivity
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.android.haotiku.wxapi.WXEntryActivity
import com.valtabex.android.haotiku.wxapi.WXPayEntryActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 104 to 110: VIP, the payment and WeChat callbacks, push, scanning, rich text; and the first commit's last files. */
@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest {

    /**
     * Resets the shared backend before every test, so users, orders and accounts made by one test
     * never reach the next.
     */
    @Before
    fun setUp() = Backend.reset()

    /**
     * A getter rather than a stored field, so each access reads the server instance that the
     * latest `Backend.reset` installed.
     */
    private val server get() = Backend.server

    /**
     * Looks the user up again on every call, so fields such as `vip` show the store's current
     * state; `first` throws if no user has that mobile.
     */
    private fun user(mobile: String) = server.store.users.first { it.mobile == mobile }

    /** Logs [mobile] in the way the login screen leaves the app: its token and the login flag. */
    private fun signIn(mobile: String) {
        // Whatever `createUser` returns becomes the request token, so screens built afterwards
        // call the server as this user.
        Constant.TOKEN = server.createUser(mobile, "123456")
        Constant.IS_LOGIN = true
    }

    /** The VIP screen once its user, packages and notice have loaded. */
    private fun openVip(mobile: String): OpenVipActivity {
        signIn(mobile)
        // The activity is built after `signIn` so its first requests already carry the token.
        val vip = Robolectric.buildActivity(OpenVipActivity::class.java).setup().get()
        // The phone field is filled only after the user request returns, so it marks the point
        // where loading is under way.
        assertTrue(Backend.idleUntil { vip.findViewById<TextView>(R.id.phone).text.toString() == mobile })
        // The condition never holds, so this always idles for the full bound of 500 to let the
        // package and notice requests finish; its result is ignored.
        Backend.idleUntil(500) { false }
        return vip
    }

    /** Sends the WeChat Pay result [errCode] to the pay callback screen, as the WeChat app would. */
    private fun payResult(errCode: Int): WXPayEntryActivity {
        // An empty intent is enough because the test calls `onResp` itself instead of going
        // through the WeChat SDK's intent handling.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()
        entry.onResp(PayResp().apply { this.errCode = errCode })
        return entry
    }

    @Test
    fun job104BuyVipStaysUnpaid() {
        val mobile = "13900001701"
        val vip = openVip(mobile)
        // A user who is not VIP sees the upgrade label; compare the renewal label checked in the
        // VIP user test.
        assertEquals("立即升级会员，享尊贵特权", vip.findViewById<TextView>(R.id.openVip).text.toString())
        // Clicking opens the package dialog, which picks the recommended package and adds the
        // `pay` view that the next click uses.
        vip.findViewById<View>(R.id.openVip).performClick()
        assertEquals(1, vip.packageEntity.recommend)
        vip.findViewById<View>(R.id.pay).performClick()
        // The order is created asynchronously, so this waits for a VIP order owned by this user.
        assertTrue(Backend.idleUntil { server.store.orders.any { it.userId == user(mobile).id && it.kind == "vip" } })
        val order = server.store.orders.last { it.userId == user(mobile).id }
        assertEquals(vip.packageEntity.id, order.refId)
        // Placing the order leaves it at status 1 and the user not VIP; only `markOrderPaid`, as
        // used in the pay success test, changes that.
        assertEquals(1, order.status)
        assertFalse(user(mobile).vip)

        vip.findViewById<View>(R.id.rightText).performClick()
        // `rightText` starts the notice screen, which is then built from that same intent.
        val notice = shadowOf(vip).nextStartedActivity
        assertEquals(OpenVipHintActivity::class.java.name, notice.component?.className)
        val hint = Robolectric.buildActivity(OpenVipHintActivity::class.java, notice).setup().get()
        assertTrue(visibleTexts(hint.window.decorView).any { it.trim() == "会员有效期内可免费使用全部题库、下载错题和收藏。" })
    }

    @Test
    fun job104VipUserSeesRenewal() {
        val mobile = "13900001702"
        server.createUser(mobile, "123456")
        // The user is made VIP before `openVip`, whose `signIn` calls `createUser` again for the
        // same mobile.
        server.setVip(mobile, true)
        val vip = openVip(mobile)
        assertEquals("立即续费，继续享尊享特权", vip.findViewById<TextView>(R.id.openVip).text.toString())
        // Only the suffix is matched because the text starts with the expiry date.
        assertTrue(vip.findViewById<TextView>(R.id.vipHint).text.endsWith("到期，请续费"))
    }

    @Test
    fun job104NoRecommendedPackageOpensNoDialog() {
        // With no package marked recommended, clicking the upgrade button shows no dialog, so
        // `pay` is never added.
        server.store.vipPackages.forEach { it.recommend = 0 }
        val vip = openVip("13900001704")
        vip.findViewById<View>(R.id.openVip).performClick()
        assertNull(vip.findViewById<View>(R.id.pay))
    }

    @Test
    fun job104CheckstandScreen() {
        val checkstand = Robolectric.buildActivity(CheckstandActivity::class.java, Intent()).setup().get()
        assertTrue(visibleTexts(checkstand.window.decorView).contains("收银台"))
    }

    @Test
    fun job105WeChatBindCallback() {
        val mobile = "13900001703"
        signIn(mobile)
        val withdrawal = Robolectric.buildActivity(WithdrawalActivity::class.java).setup().get()
        // Picking the WeChat method makes the screen show its add-account label once the account
        // lookup returns.
        withdrawal.findViewById<View>(R.id.wechatLayout).performClick()
        assertTrue(Backend.idleUntil { withdrawal.findViewById<TextView>(R.id.addText).text.toString() == "添加微信号" })
        withdrawal.findViewById<View>(R.id.accountLayout).performClick()
        // This global flag is what makes the later login result open the bind screen instead of
        // logging in.
        assertTrue(App.IS_WX_BIND)

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1703" })
        // Clearing the global flag right after `onResp` keeps it from reaching later tests; the
        // bind screen still opens below.
        App.IS_WX_BIND = false
        // The callback screen finishes only after its work with the code is done, so waiting on it
        // orders the next steps.
        assertTrue(Backend.idleUntil { entry.isFinishing })
        val open = shadowOf(entry).nextStartedActivity
        assertEquals(WeChatBindActivity::class.java.name, open.component?.className)
        val bind = Robolectric.buildActivity(WeChatBindActivity::class.java, open).setup().get()
        bind.findViewById<EditText>(R.id.nameEdit).setText("李四")
        bind.findViewById<View>(R.id.rightText).performClick()
        // The withdrawal screen built earlier is still alive, and saving the bind updates its
        // account field.
        assertTrue(Backend.idleUntil { withdrawal.findViewById<TextView>(R.id.account).text.toString() == "李四" })
        assertTrue(bind.isFinishing)
        // The saved account must belong to this user, carry type 2 and hold the typed name.
        assertTrue(server.store.withdrawAccounts.any { it.userId == user(mobile).id && it.type == 2 && it.truename == "李四" })
    }

    @Test
    fun job105ShareAndCancelledLoginResults() {
        val share = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        // A successful share result shows its toast and closes the callback screen.
        share.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertTrue(share.isFinishing)

        val login = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        // A cancelled login shows the failure toast and leaves the login flag false.
        login.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        assertFalse(Constant.IS_LOGIN)
    }

    @Test
    fun job106WeChatPaySuccessReloadsVipScreen() {
        val mobile = "13900001704"
        val vip = openVip(mobile)
        vip.findViewById<View>(R.id.openVip).performClick()
        vip.findViewById<View>(R.id.pay).performClick()
        assertTrue(Backend.idleUntil { server.store.orders.any { it.userId == user(mobile).id && it.kind == "vip" } })
        // The order is marked paid on the server before the pay callback, so the reload it causes
        // finds the user already VIP.
        server.markOrderPaid(server.store.orders.last { it.userId == user(mobile).id }.orderNo)

        assertTrue(payResult(BaseResp.ErrCode.ERR_OK).isFinishing)
        // The still-open VIP screen reloads itself and switches to the renewal label without being
        // rebuilt.
        assertTrue(Backend.idleUntil { vip.findViewById<TextView>(R.id.openVip).text.toString() == "立即续费，继续享尊享特权" })
    }

    @Test
    fun job106WeChatPayCancelPostsError() {
        val events = mutableListOf<EventMessage>()
        // An anonymous object whose `@Subscribe` method records every `EventMessage` posted on the
        // default bus.
        val listener = object {
            @Subscribe
            fun on(message: EventMessage) { events.add(message) }
        }
        EventBus.getDefault().register(listener)
        try {
            assertTrue(payResult(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
        // Exactly one event, with the pay error state, must have been posted.
        assertEquals(listOf(EventMessage.EventState.WECHAT_PAY_ERROR), events.map { it.state })
    }

    @Test
    fun job107PushMessageRefreshesMyVideos() {
        val mobile = "13900001705"
        signIn(mobile)
        val videos = Robolectric.buildActivity(MyVideoActivity::class.java).setup().get()
        // Idles the full 1000 so the first list load finishes before the server data changes.
        Backend.idleUntil(1000) { false }
        // The video is saved through the API client directly, so the open screen gets no signal
        // except the push.
        runBlocking { ApiServiceClient.apiService.saveQuestionVideo(null, "${server.baseUrl}upload/v.mp4", "我的新解析", 1) }
        Backend.idleUntil(500) { false }
        assertFalse(visibleTexts(videos.window.decorView).contains("我的新解析"))

        val context = RuntimeEnvironment.getApplication()
        // Builds the push library's message broadcast for this app's package; its extra carries
        // code 999 and the given `time`.
        val push = { time: String -> context.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(context.packageName)
            .putExtra("cn.jpush.android.MESSAGE", "refresh").putExtra("cn.jpush.android.EXTRA", "{\"code\":999,\"time\":\"$time\"}")) }
        Constant.LOGIN_TIME = "login-1"
        push("login-1")
        // A push whose time equals `LOGIN_TIME` is ignored, so after the full 1000 the list still
        // lacks the new video.
        assertFalse(Backend.idleUntil(1000) { visibleTexts(videos.window.decorView).contains("我的新解析") })
        push("push-1")
        // A push with a different time triggers a reload that shows the new video.
        assertTrue(Backend.idleUntil { visibleTexts(videos.window.decorView).contains("我的新解析") })
    }

    @Test
    fun job108ScanScreenReturnsText() {
        val mobile = "13900001706"
        Backend.savedLogin(mobile)
        server.setVip(mobile, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab bar is the second child of the content layout's parent; the third tab is clicked
        // to show the screen holding `myScan`.
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as CommonTabLayout
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Waits until the cached login entity reports VIP, because the scan button checks it.
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.vip == true })
        main.findViewById<View>(R.id.myScan).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(QRCodeActivity::class.java.name, scan.intent.component?.className)
        // Only the lower 16 bits are compared, since a request started from a fragment carries
        // extra bits above the caller's code.
        assertEquals(QRCodeActivity.QRCODE_REQUEST, scan.requestCode and 0xffff)

        // Only `create` is run, without `setup`, so the camera never starts and the camera error
        // path seen in the next test is avoided.
        val screen = Robolectric.buildActivity(QRCodeActivity::class.java, scan.intent).create().get()
        // Calls the scan callback directly with the text that should come back as the result.
        screen.onScanQRCodeSuccess("scanned text")
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("scanned text", shadowOf(screen).resultIntent.getStringExtra(QRCodeActivity.QRCODE_CODE))
    }

    @Test
    fun job108NoCameraCancelsScan() {
        // With `setup` the camera fails to open under Robolectric, and the screen shows an error
        // toast and finishes cancelled.
        val screen = Robolectric.buildActivity(QRCodeActivity::class.java, Intent()).setup().get()
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun vipCheckRefusesScanForNonVip() {
        val mobile = "13900001707"
        Backend.savedLogin(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as CommonTabLayout
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertTrue(Backend.idleUntil { App.loginEntity?.user?.mobile == mobile })
        main.findViewById<View>(R.id.myScan).performClick()
        // A user who is not VIP gets the upgrade dialog instead of the scanner, and no screen is
        // started.
        assertTrue(visibleTexts(main.window.decorView).contains("升级Vip, 就可以解锁新功能哦!"))
        assertEquals(emptyList<String>(), startedScreens(main))
        main.findViewById<View>(R.id.buy).performClick()
        // The dialog's buy button is the only path that opens the VIP screen.
        assertEquals(listOf(OpenVipActivity::class.java.name), startedScreens(main))
    }

    @Test
    fun job109RichTextViewerShowsRules() {
        signIn("13900001708")
        val withdrawal = Robolectric.buildActivity(WithdrawalActivity::class.java).setup().get()
        withdrawal.findViewById<View>(R.id.rightText).performClick()
        val open = shadowOf(withdrawal).nextStartedActivity
        assertEquals(RichTextActivity::class.java.name, open.component?.className)
        assertEquals("提现规则", open.getStringExtra("title"))
        // The test supplies its own HTML so the check doesn't depend on server text; the viewer
        // must drop the tags, which the trimmed match confirms.
        open.putExtra("content", "<p>每月可提现<b>一次</b></p>")
        val viewer = Robolectric.buildActivity(RichTextActivity::class.java, open).setup().get()
        val texts = visibleTexts(viewer.window.decorView)
        assertTrue(texts.contains("提现规则"))
        assertTrue(texts.any { it.trim() == "每月可提现一次" })
    }

    @Test
    fun job110ChooseVideoSheet() {
        signIn("13900001709")
        // The question id and content extras come from the caller of the upload screen.
        val upload = Robolectric.buildActivity(UploadVideoActivity::class.java,
            Intent().putExtra("id", 1).putExtra("content", "题目")).setup().get()
        // The first click opens the choice sheet that holds the `record` button.
        upload.findViewById<View>(R.id.uploadVideo).performClick()
        upload.findViewById<View>(R.id.record).performClick()
        val record = shadowOf(upload).nextStartedActivityForResult
        assertEquals(RecordVideoHintActivity::class.java.name, record.intent.component?.className)
        // Compared without a mask because the upload activity starts the record screen itself, not
        // through a fragment.
        assertEquals(Constant.VIDEO_RECORD_REQUEST_CODE, record.requestCode)
    }

    @Test
    fun registerScreenGoesBack() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The back area on the register screen finishes the activity.
        register.findViewById<View>(R.id.backLayout).performClick()
        assertTrue(register.isFinishing)
    }
}
