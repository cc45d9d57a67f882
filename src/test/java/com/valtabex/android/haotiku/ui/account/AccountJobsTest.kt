package com.valtabex.android.haotiku.ui.account

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.account.login.QuickLoginActivity
import com.valtabex.android.haotiku.ui.account.phone.BindPhoneActivity
import com.valtabex.android.haotiku.ui.account.phone.ForgetPasswordActivity
import com.valtabex.android.haotiku.ui.account.register.RegisterActivity
import com.valtabex.android.haotiku.ui.my.info.PersonalInfoActivity
import com.valtabex.android.haotiku.ui.test.area.SelectTestAreaActivity
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.android.haotiku.wxapi.WXEntryActivity
import com.valtabex.stubserver.hash
import com.valtabex.stubserver.wechatOpenId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Shared by every test in the process. Only open adds to it and only closeAll empties it.
 */
private val opened = mutableListOf<ActivityController<*>>()

/** Starts [cls] the way the app does, with [intent] when the app hands one on. */
internal fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).also { opened.add(it) }.setup().get()

/** Destroys the screens [open] started, so that none of them hears the next test's events. */
internal fun closeAll() {
    // The steps follow the Android lifecycle order. runCatching lets a screen that is already
    // finished, or whose teardown throws, be skipped without stopping the others.
    opened.forEach { runCatching { it.pause().stop().destroy() } }
    // Emptied so that the next test's closeAll does not touch controllers that are already
    // destroyed.
    opened.clear()
}

/** The intent with which [from] started [cls] (fails if it started none). */
internal fun next(from: Activity, cls: Class<*>): Intent =
    generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }

/**
 * All visible strings in the whole window, as collected by visibleTexts.
 */
internal fun texts(a: Activity) = visibleTexts(a.window.decorView)

/** The shown text view whose text is [text] (or starts with it, if [prefix]). */
internal fun findText(view: View, text: String, prefix: Boolean = false): TextView? = when {
    // This branch returns before the ViewGroup branch, so the children of a hidden view are never
    // searched even if they are visible themselves.
    view.visibility != View.VISIBLE -> null
    // && binds tighter than ||, so an exact match always counts and prefix only widens the match.
    // For example, prefix = true lets "点击同意好题库" find a longer agreement sentence that begins with
    // it.
    view is TextView && (view.text.toString() == text || prefix && view.text.startsWith(text)) -> view
    // Searches depth first, in child order, and lazily. It stops at the first match, so the
    // earliest matching view in the tree wins.
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text, prefix) }.firstOrNull()
    else -> null
}

/** Jobs 6 to 13 of shared/jobs.md: agreement, login, register, SMS login, password, WeChat, phone. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A getter rather than a stored value, so every use reads Backend.server as it is at that
     * moment and not as it was when the test instance was built.
     */
    private val server get() = Backend.server
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Every test begins from the state Backend.reset leaves, so tests do not depend on the order
     * in which they run.
     */
    @Before
    fun setUp() = Backend.reset()

    @After
    fun tearDown() = closeAll()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Taps 获取验证码 and returns the code the server sent to [mobile] (the user reads it from the SMS). */
    private fun requestCode(a: Activity, mobile: String): String {
        // Taken before the tap so that the wait below can tell a newly sent code apart from any
        // code the number already had.
        val before = server.latestSmsCode(mobile)
        click(a, R.id.verificationCodeText)
        assertTrue(Backend.idleUntil { server.latestSmsCode(mobile) != before })
        // The condition is never met, so this call only lets queued work keep running up to its
        // limit before the code is read and typed.
        Backend.idleUntil(500) { false }
        // The !! cannot fail here, because the assertion above already saw a code that differs
        // from the earlier one.
        return server.latestSmsCode(mobile)!!
    }

    /**
     * Checks every toast shown so far, not only the latest one. It is used when the toast follows
     * a server reply; when a screen's own check fires synchronously on the click, the tests read
     * the latest toast directly instead.
     */
    private fun toasted(text: String) = Backend.idleUntil { ShadowToast.showedToast(text) }

    /**
     * "" is both the default and what the tests treat as "nobody logged in".
     */
    private fun savedToken(): String = context.getLocalCache(Constant.TOKEN_KEY, "")

    /** The server's account for the token the app saved. */
    private fun savedAccount() = server.store.userByToken(savedToken())

    private fun clickLink(view: TextView, link: String) {
        // This cast throws if the view's text is not a Spanned.
        val text = view.text as Spanned
        // The span must cover exactly the link text, including its brackets, as in "《用户服务协议》". If
        // no span matches, first throws.
        text.getSpans(0, text.length, ClickableSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }.onClick(view)
    }

    @Test
    fun job06AgreementDialogLinksTheServersTextsAndIsAcceptedOnce() {
        // Emptied first, so that the wait below only passes once the opened MainActivity has
        // filled it in again.
        App.USER_AGREEMENT = ""
        val main = open(MainActivity::class.java)
        assertTrue(Backend.idleUntil { App.USER_AGREEMENT.isNotEmpty() })
        val login = open(LoginActivity::class.java, next(main, LoginActivity::class.java))
        assertTrue("请您务必审慎阅读用户协议和隐私政策" in texts(login))

        // A prefix match is used because the dialog's paragraph begins with this phrase and goes
        // on. The link's click must start RichTextActivity, which next then picks up.
        clickLink(findText(login.window.decorView, "点击同意好题库", true)!!, "《用户服务协议》")
        val web = open(RichTextActivity::class.java, next(login, RichTextActivity::class.java))
        assertTrue("用户服务协议" in texts(web))
        assertTrue(texts(web).any { "欢迎使用好题库。使用本应用即表示您同意本协议。" in it })

        // This is an exact match, so it finds the "同意" button and not "不同意".
        findText(login.window.decorView, "同意")!!.performClick()
        assertTrue(context.getLocalCache("agreement_key", false))
        assertTrue(Backend.idleUntil { "请您务必审慎阅读用户协议和隐私政策" !in texts(login) })
        // A newly opened LoginActivity shows no dialog, which shows that the acceptance was
        // persisted and is not just remembered by the screen.
        assertFalse("请您务必审慎阅读用户协议和隐私政策" in texts(open(LoginActivity::class.java)))
    }

    @Test
    fun job06DecliningTheAgreementClosesTheApp() {
        val main = open(MainActivity::class.java)
        val login = open(LoginActivity::class.java, next(main, LoginActivity::class.java))
        findText(login.window.decorView, "不同意")!!.performClick()
        // Declining finishes both the login screen and the main screen that started it.
        assertTrue(login.isFinishing && main.isFinishing)
        assertFalse(context.getLocalCache("agreement_key", false))
    }

    @Test
    fun job07PasswordLogin() {
        server.createUser("13900000701", "123456")
        val login = open(LoginActivity::class.java)
        type(login, R.id.phoneEdit, "13900000701")
        type(login, R.id.passwordEdit, "123456")
        click(login, R.id.login)
        // Login goes through the server, so the test waits for the screen to finish instead of
        // checking at once.
        assertTrue(Backend.idleUntil { login.isFinishing })
        assertEquals("13900000701", savedAccount()?.mobile)
        assertTrue(Constant.IS_LOGIN)
        // The login is in the request log, but no logged request carries a "password=" field.
        assertTrue(server.requested.any { "passwordLogin" in it } && server.requested.none { "password=" in it })
        // One main screen: the login returns to the one that sent the user here.
        val main = context.packageManager.getActivityInfo(next(login, MainActivity::class.java).component!!, 0)
        // Read from the manifest: singleTask is what makes the started intent return to the
        // existing main screen instead of stacking a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.launchMode)
        // After a successful login, a fresh login screen is prefilled with the last number.
        assertEquals("13900000701", open(LoginActivity::class.java).findViewById<EditText>(R.id.phoneEdit).text.toString())
    }

    @Test
    fun job07WrongPasswordEmptyPasswordAndUntickedAgreementLogNobodyIn() {
        server.createUser("13900000702", "123456")
        val login = open(LoginActivity::class.java)
        type(login, R.id.phoneEdit, "13900000702")
        // With no password typed, the check fires on the click itself, so the latest toast can be
        // read without waiting.
        click(login, R.id.login)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())

        type(login, R.id.passwordEdit, "654321")
        // The agreement check still fires with a password present, before any request is sent.
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        click(login, R.id.login)
        assertEquals("请勾选同意用户协议及隐私权协议", ShadowToast.getTextOfLatestToast())

        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        click(login, R.id.login)
        assertTrue(toasted("账号或密码错误"))
        // Gives any late finishing or saving time to happen before the test asserts that none did.
        Backend.idleUntil(1_000) { false }
        assertFalse(login.isFinishing)
        assertFalse(Constant.IS_LOGIN)
        assertEquals("", savedToken())
    }

    @Test
    fun job08RegisterBySmsCode() {
        val login = open(LoginActivity::class.java)
        // The register form replaces the login form in the same activity, so the fields below are
        // typed into the login screen itself.
        click(login, R.id.registerText)
        type(login, R.id.phoneEdit, "13900000801")
        val code = requestCode(login, "13900000801")
        type(login, R.id.verificationCodeEdit, code)
        type(login, R.id.registerPassword, "abc123")
        click(login, R.id.register)
        assertTrue(Backend.idleUntil { login.isFinishing })
        val account = savedAccount()!!
        assertEquals("13900000801", account.mobile)
        // The server stores a hash and never the typed password; the expected value comes from
        // stubserver's hash.
        assertEquals(hash("abc123"), account.password)
        assertTrue(server.requested.any { "register" in it } && server.requested.none { "password=" in it })
        // next throws if MainActivity was never started, so this line is itself the assertion.
        next(login, MainActivity::class.java)
    }

    @Test
    fun job08RegisterRefusesTakenNumberMissingOrWrongCodeAndShortPassword() {
        server.createUser("13900000802", "123456")
        val login = open(LoginActivity::class.java)
        click(login, R.id.registerText)
        type(login, R.id.phoneEdit, "13900000802")
        click(login, R.id.verificationCodeText)
        assertTrue(toasted("该手机号已注册"))
        // No SMS code was recorded for a number that is already taken.
        assertNull(server.latestSmsCode("13900000802"))

        type(login, R.id.phoneEdit, "13900000803")
        // A code is typed without ever being requested. The screen refuses this locally, which is
        // why the latest toast is read at once.
        type(login, R.id.verificationCodeEdit, "123456")
        type(login, R.id.registerPassword, "abc123")
        click(login, R.id.register)
        assertEquals("未获取验证码", ShadowToast.getTextOfLatestToast())

        val code = requestCode(login, "13900000803")
        // "abc" has 3 characters, so it fails the 6-character minimum even though a real code is
        // in hand.
        type(login, R.id.registerPassword, "abc")
        click(login, R.id.register)
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast())

        type(login, R.id.registerPassword, "abc123")
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", and "000000" otherwise.
        type(login, R.id.verificationCodeEdit, if (code == "000000") "111111" else "000000")
        click(login, R.id.register)
        assertTrue(toasted("验证码错误或已过期"))
        Backend.idleUntil(1_000) { false }
        assertNull(server.store.userByMobile("13900000803"))
        assertFalse(login.isFinishing || Constant.IS_LOGIN)
    }

    @Test
    fun job08RegisterScreenThatNothingStartsClosesFromItsBackButton() {
        // Opened with nothing behind it; its back button must still finish it.
        val register = open(RegisterActivity::class.java)
        register.findViewById<View>(R.id.backLayout).performClick()
        assertTrue(register.isFinishing)
    }

    @Test
    fun job09QuickLoginBySmsCode() {
        server.createUser("13900000901", "123456")
        val login = open(LoginActivity::class.java)
        click(login, R.id.quickLoginText)
        val quick = open(QuickLoginActivity::class.java, next(login, QuickLoginActivity::class.java))
        type(quick, R.id.phoneEdit, "13900000901")
        type(quick, R.id.verificationCodeEdit, requestCode(quick, "13900000901"))
        click(quick, R.id.login)
        // A successful quick login also finishes the login screen that opened it.
        assertTrue(Backend.idleUntil { quick.isFinishing && login.isFinishing })
        assertEquals("13900000901", savedAccount()?.mobile)
        next(quick, MainActivity::class.java)
    }

    @Test
    fun job09QuickLoginRefusesUnknownNumberWrongCodeAndUntickedAgreement() {
        server.createUser("13900000902", "123456")
        val quick = open(QuickLoginActivity::class.java)
        type(quick, R.id.phoneEdit, "13900000903")
        click(quick, R.id.verificationCodeText)
        assertTrue(toasted("该手机号未注册"))
        assertNull(server.latestSmsCode("13900000903"))
        // Refusing an unknown number must leave the code button usable again, with no countdown
        // and no dialog left open.
        assertCodeButtonReady(quick)

        type(quick, R.id.phoneEdit, "13900000902")
        val code = requestCode(quick, "13900000902")
        type(quick, R.id.verificationCodeEdit, code)
        quick.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        click(quick, R.id.login)
        assertEquals("请勾选同意用户协议及隐私权协议", ShadowToast.getTextOfLatestToast())

        quick.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        type(quick, R.id.verificationCodeEdit, if (code == "000000") "111111" else "000000")
        click(quick, R.id.login)
        assertTrue(toasted("验证码错误或已过期"))
        Backend.idleUntil(1_000) { false }
        assertFalse(quick.isFinishing || Constant.IS_LOGIN)
        assertEquals("", savedToken())
    }

    @Test
    fun job10ForgotPassword() {
        server.createUser("13900001001", "123456")
        val login = open(LoginActivity::class.java)
        click(login, R.id.forgetPasswordText)
        val forget = open(ForgetPasswordActivity::class.java, next(login, ForgetPasswordActivity::class.java))
        assertTrue("忘记密码" in texts(forget))
        type(forget, R.id.phoneEdit, "13900001001")
        type(forget, R.id.verificationCodeEdit, requestCode(forget, "13900001001"))
        type(forget, R.id.passwordEdit, "abc")
        click(forget, R.id.submit)
        // The length check happens in the screen, before any request, so the toast is already the
        // latest one.
        assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast())

        type(forget, R.id.passwordEdit, "new-pass-1")
        click(forget, R.id.submit)
        assertTrue(toasted("密码修改成功"))
        // The screen is already finishing when the success toast has shown.
        assertTrue(forget.isFinishing)
        assertEquals(hash("new-pass-1"), server.store.userByMobile("13900001001")!!.password)
        assertTrue(server.requested.none { "password=" in it })
    }

    @Test
    fun job10UnknownNumberGetsNoCode() {
        // Setting isSetPassword to true switches the same screen to its "设置密码" title.
        val forget = open(ForgetPasswordActivity::class.java, Intent(context, ForgetPasswordActivity::class.java).putExtra("isSetPassword", true))
        assertTrue("设置密码" in texts(forget))
        type(forget, R.id.phoneEdit, "13900001002")
        click(forget, R.id.verificationCodeText)
        assertTrue(toasted("该手机号未注册"))
        assertNull(server.latestSmsCode("13900001002"))
        assertCodeButtonReady(forget)
    }

    /** No code was sent: the loading dialog is gone and the code button can be tapped again at once. */
    private fun assertCodeButtonReady(screen: Activity) {
        // The condition is never met, so this only lets queued work run before the checks below.
        Backend.idleUntil(1_500) { false }
        // A null dialog, meaning none was ever shown, counts as not showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        val button = screen.findViewById<TextView>(R.id.verificationCodeText)
        assertTrue(button.isClickable)
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun job11WeChatLoginOfAnUnboundAccountAsksForAPhone() {
        val login = open(LoginActivity::class.java)
        // Set to true first, so that the test can see the tap clear it.
        App.IS_WX_BIND = true
        click(login, R.id.wechatLogin)
        assertFalse(App.IS_WX_BIND)
        // The tap only hands off to WeChat, so the login screen stays open.
        assertFalse(login.isFinishing)

        // WeChat is not installed here, so the test answers in its place the way WeChat calls back.
        val wx = open(WXEntryActivity::class.java)
        // errCode 0 is the SDK's success code. The code field is the authorisation code that the
        // server turns into an open id.
        wx.onResp(SendAuth.Resp().apply { errCode = 0; code = "auth-11" })
        assertTrue(Backend.idleUntil { wx.isFinishing })
        val bind = next(wx, BindPhoneActivity::class.java)
        // The expected id comes from stubserver's wechatOpenId, applied to the same authorisation
        // code.
        assertEquals(wechatOpenId("auth-11"), bind.getStringExtra("openId"))
        // An account not yet bound to a phone is not logged in.
        assertFalse(Constant.IS_LOGIN)
    }

    @Test
    fun job11CancelledWeChatAuthorisationLogsNobodyIn() {
        val login = open(LoginActivity::class.java)
        val wx = open(WXEntryActivity::class.java)
        // A cancelled authorisation shows its toast synchronously inside onResp.
        wx.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.idleUntil { wx.isFinishing })
        assertFalse(login.isFinishing || Constant.IS_LOGIN)
    }

    @Test
    fun job12BindPhoneToWeChatAccountThenWeChatLoginLogsIn() {
        val openId = wechatOpenId("auth-12")
        val bind = open(BindPhoneActivity::class.java, Intent(context, BindPhoneActivity::class.java).putExtra("openId", openId))
        assertTrue("绑定手机号" in texts(bind))
        type(bind, R.id.phoneEdit, "13900001201")
        type(bind, R.id.verificationCodeEdit, requestCode(bind, "13900001201"))
        click(bind, R.id.bind)
        assertTrue(Backend.idleUntil { bind.isFinishing })
        assertEquals(openId, server.store.userByMobile("13900001201")!!.openId)
        assertEquals("13900001201", savedAccount()?.mobile)
        next(bind, MainActivity::class.java)

        // freshData = false, so the account bound above must still be there for the WeChat login
        // that follows.
        Backend.reset(freshData = false)
        // The saved token is cleared, so the logged-in state checked below can only come from the
        // WeChat login.
        context.localCache(Constant.TOKEN_KEY, "")
        val login = open(LoginActivity::class.java)
        val wx = open(WXEntryActivity::class.java)
        // The same authorisation code maps to the same open id that was bound above, so this login
        // finds that account.
        wx.onResp(SendAuth.Resp().apply { errCode = 0; code = "auth-12" })
        assertTrue(Backend.idleUntil { wx.isFinishing && login.isFinishing })
        assertTrue(Constant.IS_LOGIN)
        assertEquals("13900001201", savedAccount()?.mobile)
        // The account has no exam area yet, so the area picker comes next.
        next(wx, SelectTestAreaActivity::class.java)
    }

    @Test
    fun job13ChangePhone() {
        // The token comes from Backend.savedLogin, and an account for this number is then found in
        // the store below. Both flags are set the way a start with a saved login leaves them.
        Constant.TOKEN = Backend.savedLogin("13900001301")
        Constant.IS_LOGIN = true
        val info = open(PersonalInfoActivity::class.java)
        click(info, R.id.mobileLayout)
        val change = open(BindPhoneActivity::class.java, next(info, BindPhoneActivity::class.java))
        assertTrue("更换手机号" in texts(change))
        val id = server.store.userByMobile("13900001301")!!.id
        type(change, R.id.phoneEdit, "13900001302")
        type(change, R.id.verificationCodeEdit, requestCode(change, "13900001302"))
        click(change, R.id.bind)
        assertTrue(toasted("手机号修改成功"))
        assertTrue(change.isFinishing)
        // The account keeps the same id, so the number was changed in place and no new account was
        // created.
        assertEquals(id, server.store.userByMobile("13900001302")!!.id)
        assertNull(server.store.userByMobile("13900001301"))
    }

    @Test
    fun job13NumberOfAnotherAccountOrWrongCodeIsRefused() {
        server.createUser("13900001304", "123456")
        Constant.TOKEN = Backend.savedLogin("13900001303")
        Constant.IS_LOGIN = true
        // Opened directly in change mode through the isChangePhone extra, without going through
        // PersonalInfoActivity.
        val change = open(BindPhoneActivity::class.java, Intent(context, BindPhoneActivity::class.java).putExtra("isChangePhone", true))
        type(change, R.id.phoneEdit, "13900001304")
        // A code is still sent to a number that belongs to another account; the refusal only comes
        // when binding.
        type(change, R.id.verificationCodeEdit, requestCode(change, "13900001304"))
        click(change, R.id.bind)
        assertTrue(toasted("该手机号已被其他账号使用"))

        type(change, R.id.phoneEdit, "13900001305")
        val code = requestCode(change, "13900001305")
        type(change, R.id.verificationCodeEdit, if (code == "000000") "111111" else "000000")
        click(change, R.id.bind)
        assertTrue(toasted("验证码错误或已过期"))
        assertFalse(change.isFinishing)
        // After both refusals, the original account still has its old number.
        assertNotNull(server.store.userByMobile("13900001303"))
    }
}
