/*
 * Hosts a screen that switches between password login and phone registration with an SMS code. It
 * also has shortcuts to quick login, password reset and the agreement pages. onCreate wires the
 * click handlers. login and register check the fields and call LoginViewModel. On success they
 * store the token, phone and area name in Constant, App and the local cache, then post
 * LOGIN_SUCCESS and start MainActivity. regPhone links the two steps of registration: it is set
 * when a code request succeeds, and checkVerificationCode rejects registration if the phone field
 * no longer matches it. Back presses go through exitApp, which needs two presses within two
 * seconds to exit.
 */
package com.valtabex.android.haotiku.ui.account.login

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.common.utils.SystemBarHelper
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.phone.ForgetPasswordActivity
import com.lahm.library.EasyProtectorLib
import com.tuyenmonkey.textdecorator.TextDecorator
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer

class LoginActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press is always at least 2000 ms later and only shows the hint.
     */
    private var firstTime:Long =0L
    /**
     * Whether the login password shows as plain text. It starts false, matching the closed-eye
     * icon loaded in onCreate.
     */
    private var isShowPassword = false
    /**
     * Same flag for the register password field, toggled by regShowPasswordLayout.
     */
    private var regShowPassword = false

    /**
     * Phone number for which the last verification-code request succeeded. It stays empty until
     * then, so checkVerificationCode fails before any code has been requested.
     */
    internal var regPhone=""
    /**
     * Built by calling NewInstanceFactory.create directly on first access. That returns a new
     * instance that is not stored in this activity's ViewModelStore.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        registerEvent()
        wxInit()
        // Prefills the phone field with the number cached after the last successful login or
        // registration, or an empty string if none was saved.
        val phone = getLocalCache(this, Constant.USER_PHONE_KEY, "")
        phoneEdit.setText(phone)

        // Requests a code only when checkPhone passes. The 60-second countdown starts before the
        // request's result is known, so its timing does not depend on the reply. The loading
        // indicator is turned off inside getVerificationCode's callbacks.
        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(this, true)
                addDisposable(RxTimeHelper.countdown(60).subscribe { seconds ->
                    if (seconds == null || seconds != 0) {
                        verificationCodeText.isClickable = false
                        verificationCodeText.text = "${seconds}秒后获取"
                    } else {
                        verificationCodeText.isClickable = true
                        verificationCodeText.text="获取验证码"
                    }
                })
                getVerificationCode()
                // Disables the button at once, so a second tap before the first countdown tick
                // arrives cannot start another request and countdown.
                verificationCodeText.isClickable = false
            }
        }

        loginText.setOnClickListener {
            closeSoftKeyInput(this@LoginActivity)
            // Switches to the password-login tab: shows the password fields, hides the code and
            // register fields, and swaps the tab sizes and colours. The visibility check makes a
            // tap on the tab already selected do nothing.
            if (passwordLayout.visibility != View.VISIBLE) {
                passwordLayout.visibility = View.VISIBLE
                verificationCodeLayout.visibility = View.GONE
                loginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                loginText.textColor = resources.getColor(R.color.login_selected_text)
                registerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                registerText.textColor = resources.getColor(R.color.login_unselected_text)
                registerLayout.visibility = View.GONE

            }
        }
        registerText.setOnClickListener {
            closeSoftKeyInput(this@LoginActivity)
            // Switches to the register tab. Because getVerificationCode picks the code type from
            // passwordLayout's visibility, this switch also decides which type is requested.
            if (verificationCodeLayout.visibility != View.VISIBLE) {
                passwordLayout.visibility = View.GONE
                registerLayout.visibility = View.VISIBLE
                verificationCodeLayout.visibility = View.VISIBLE
                loginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                loginText.textColor = resources.getColor(R.color.login_unselected_text)
                registerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                registerText.textColor = resources.getColor(R.color.login_selected_text)
            }
        }

        quickLoginText.setOnClickListener {
            startActivity<QuickLoginActivity>()
        }

        forgetPasswordText.setOnClickListener {
            startActivity<ForgetPasswordActivity>()
        }

        login.setOnClickListener {
            closeSoftKeyInput(this@LoginActivity)
            login()
        }
        register.setOnClickListener {
            closeSoftKeyInput(this@LoginActivity)
            register()
        }
        backLayout.setOnClickListener {
            exitApp()
        }
        wechatLogin.setOnClickListener {
            // IS_WX_BIND is reset to false before wxLogin is called. onMessageEvent handles the
            // WECHAT_LOGIN_OK and WECHAT_LOGIN_ERR states.
            App.IS_WX_BIND = false
            wxLogin()
        }
        // Colours the two bracketed titles and makes only those spans clickable. Each span opens
        // WebActivity with the matching App content string and title.
        TextDecorator.decorate(hint, "同意好题库《用户服务协议》和《隐私政策》")
                .setTextColor(R.color.selected_area_color, "《用户服务协议》")
                .setTextColor(R.color.selected_area_color, "《隐私政策》")
                .makeTextClickable(OnTextClickListener { _, text ->
                    when (text) {
                        "《用户服务协议》" -> {
                            startActivity<WebActivity>("content" to App.USER_AGREEMENT, "title" to "用户服务协议")
                        }
                        "《隐私政策》" -> {
                            startActivity<WebActivity>("content" to App.PRIVACY_AGREEMENT, "title" to "隐私政策")
                        }
                    }
                }, false, "《用户服务协议》", "《隐私政策》")
                .build()
        // Same decoration as hint, applied to the second agreement line.
        TextDecorator.decorate(hint2, "同意好题库《用户服务协议》和《隐私政策》")
                .setTextColor(R.color.selected_area_color, "《用户服务协议》")
                .setTextColor(R.color.selected_area_color, "《隐私政策》")
                .makeTextClickable(OnTextClickListener { _, text ->
                    when (text) {
                        "《用户服务协议》" -> {
                            startActivity<WebActivity>("content" to App.USER_AGREEMENT, "title" to "用户服务协议")
                        }
                        "《隐私政策》" -> {
                            startActivity<WebActivity>("content" to App.PRIVACY_AGREEMENT, "title" to "隐私政策")
                        }
                    }
                }, false, "《用户服务协议》", "《隐私政策》")
                .build()

        // The agreement box starts ticked, so login goes ahead unless the user unticks it.
        // register does not read this box.
        checkbox.isChecked = true

        // The closed-eye icon matches the hidden start state. Each tap flips the flag and then
        // sets the transformation method and icon together, so the two stay in step.
        loadImage(R.mipmap.icon_biyan, showPasswordImg)
        showPassword.setOnClickListener {
            isShowPassword = !isShowPassword
            if (isShowPassword) {
                passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                loadImage(R.mipmap.icon_zhengyan, showPasswordImg)
            } else {
                passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                loadImage(R.mipmap.icon_biyan, showPasswordImg)
            }
        }

        // Same toggle as above, applied to registerPassword and its own icon and flag.
        loadImage(R.mipmap.icon_biyan, regShowPasswordImg)
        regShowPasswordLayout.setOnClickListener {
            regShowPassword = !regShowPassword
            if(regShowPassword){
                registerPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                loadImage(R.mipmap.icon_zhengyan, regShowPasswordImg)
            }else{
                registerPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                loadImage(R.mipmap.icon_biyan, regShowPasswordImg)
            }
        }
        toast("请先登录")
        // The agreement dialog is skipped on devices where isMIUI6Later returns true.
        if (!SystemBarHelper.isMIUI6Later())
        showAgreementDialog()
    }

    private fun showAgreementDialog() {
        // The dialog cannot be closed by an outside tap or the back key, so it stays up until a
        // button is tapped. It is skipped once agreement_key has been stored as true.
        val isAgree = getLocalCache(this@LoginActivity, "agreement_key", false)
        if(!isAgree)
        AnyLayer.dialog(this@LoginActivity)
                .contentView(R.layout.dialog_simple_hint3_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .gravity(Gravity.CENTER)
                .bindData { layer ->
                    layer.getView<TextView>(R.id.hint1).text = "请您务必审慎阅读用户协议和隐私政策"
                    TextDecorator.decorate(layer.getView<TextView>(R.id.hint), "点击同意好题库《用户服务协议》和《隐私政策》开始接受我们的服务")
                            .setTextColor(R.color.selected_area_color, "《用户服务协议》")
                            .setTextColor(R.color.selected_area_color, "《隐私政策》")
                            .makeTextClickable(OnTextClickListener { _, text ->
                                when (text) {
                                    "《用户服务协议》" -> {
                                        startActivity<WebActivity>("content" to App.USER_AGREEMENT, "title" to "用户服务协议")
                                    }
                                    "《隐私政策》" -> {
                                        startActivity<WebActivity>("content" to App.PRIVACY_AGREEMENT, "title" to "隐私政策")
                                    }
                                }
                            }, false, "《用户服务协议》", "《隐私政策》")
                            .build()
                    val button1 = layer.getView<ShapeTextView>(R.id.button1)
                    val button2 = layer.getView<ShapeTextView>(R.id.button2)
                    button1.text="不同意"
                    button2.text="同意"
                    // Declining dismisses the dialog and finishes every activity held by
                    // ActivityCollector. Nothing is cached, so agreement_key stays false and the
                    // dialog shows again next time.
                    button1.setOnClickListener {
                        layer.dismiss()
                        ActivityCollector.finishAll()
                    }
                    button2.setOnClickListener {
                        // The agreement flag is written only here, before the dialog is dismissed.
                        localCache(this@LoginActivity, "agreement_key", true)
                        layer.dismiss()
                    }
                }
                .show()
    }

    /**
     * 注册 EventBus
     * 在任意线程（无论处于主线程或子线程）调用 EventBus.getDefault().post(EventMessage); 方法，即可执行 onMessageEvent(event: EventMessage)。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        // LOGIN_SUCCESS is the state login and register pass to postEvent after saving the
        // session, and this handler finishes the screen for it. WECHAT_LOGIN_ERR only hides
        // loading and leaves the user on this screen.
        when (eventMessage.state) {
            EventMessage.EventState.LOGIN_SUCCESS -> {
                loading(this@LoginActivity, false)
                finish()
            }
            EventMessage.EventState.WECHAT_LOGIN_OK -> {
                loading(this@LoginActivity, false)
                finish()
            }
            EventMessage.EventState.WECHAT_LOGIN_ERR -> {
                loading(this@LoginActivity, false)
            }
            else -> {
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        exitApp()
    }

    private fun exitApp(){
        // Example: presses at 10,000 ms and 11,500 ms. The first is at least 2000 ms after
        // firstTime 0, so it shows the hint and stores 10,000. The second is only 1,500 ms later,
        // so it finishes and ends the process with System.exit(0).
        if(System.currentTimeMillis()-firstTime>=2000){
            toast("再按一次退出程序")
            firstTime = System.currentTimeMillis()
        }else{
            finish()
            System.exit(0)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here and returns true, so the framework's default back handling
        // does not run for it. backLayout calls exitApp itself.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            exitApp()
            return true
        }else{
            return super.onKeyDown(keyCode, event)
        }
    }

    private fun register() {
        // The && chain stops at the first false check, so only the first failing check shows its
        // toasts. The phone is checked last.
        if (checkVerificationCode() && checkRegPassword()&&checkPhone()) {
            loading(this, true)
            // LOGIN_TIME is set in Constant and also sent with the request, so both hold the same
            // value.
            Constant.LOGIN_TIME = System.currentTimeMillis().toString()
            viewModel.register(phoneEdit.text.toString(), registerPassword.text.toString(), verificationCodeEdit.text.toString(), App.MODEL, App.IMEI, Constant.LOGIN_TIME) {
                // The area name is saved only when it is not blank, so an earlier cached one is
                // kept otherwise. Unlike login, the token goes into Constant.TOKEN without a blank
                // check.
                val cityName = it.user.cityName
                if (!cityName.isNullOrBlank()) {
                    App.TEST_AREA_NAME = cityName
                    localCache(this@LoginActivity, "test_area", cityName)
                }
                Constant.IS_LOGIN = true
                Constant.TOKEN = it.token
                postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                App.loginEntity = it
                localCache(this@LoginActivity, Constant.USER_PHONE_KEY, phoneEdit.text.toString())
                localCache(this@LoginActivity, Constant.TOKEN_KEY, it.token)
                startActivity<MainActivity>()
            }
        }
    }

    private fun login() {
        var isEmulator = false
        isEmulator = EasyProtectorLib.checkIsRunningInEmulator(this) { message ->
            if (message.isNullOrBlank()) {
                isEmulator = false
            }
        }
        // Login needs the agreement box ticked. After that, the password check runs before the
        // phone check, and loading is shown only when both pass.
        if (checkbox.isChecked) {
            if (checkPassword() && checkPhone()) {
                loading(this, true)
                Constant.LOGIN_TIME = System.currentTimeMillis().toString()
                viewModel.login(phoneEdit.text.toString(), passwordEdit.text.toString(), App.MODEL, App.IMEI, Constant.LOGIN_TIME) {
                    val cityName = it.user.cityName
                    if (!cityName.isNullOrBlank()) {
                        App.TEST_AREA_NAME = cityName
                        localCache(this@LoginActivity, "test_area", cityName)
                    }
                    Constant.IS_LOGIN = true
                    // Constant.TOKEN is replaced only by a non-blank token. The cached TOKEN_KEY
                    // below is written with whatever token came back.
                    if (it.token.isNotBlank()) {
                        Constant.TOKEN = it.token
                    }
                    App.loginEntity = it
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    localCache(this@LoginActivity, Constant.USER_PHONE_KEY, phoneEdit.text.toString())
                    localCache(this@LoginActivity, Constant.TOKEN_KEY, it.token)
                    startActivity<MainActivity>()
                }
            }
        } else {
            toast("请勾选同意用户协议及隐私权协议")
        }
    }

    internal fun getVerificationCode() {
        // First asks the view model about the number; a code is requested only when that callback
        // gets true. The type is 2 while the password tab is visible and 1 otherwise. regPhone is
        // set only in the code request's success callback, which is what checkVerificationCode
        // compares against.
        viewModel.verificationMobile(phoneEdit.text.toString()) {
            if (it) {
                viewModel.getVerificationCode(phoneEdit.text.toString(), if (passwordLayout.visibility == View.VISIBLE) 2 else 1) {
                    regPhone=phoneEdit.text.toString()
                    loading(this, false)
                }
            } else {
                // A false result shows the toast saying the number is already registered and hides
                // loading without requesting a code.
                toast("该手机号已注册")
                loading(this, false)
            }
        }
    }

    /**
     * 检查是否为正确的手机号
     */
    internal fun checkPhone(): Boolean {
        // isMobileNO decides the format. The blank test in front only short-circuits it for empty
        // input. The toast is shown here, so callers show none themselves.
        return if (phoneEdit.text.toString().isNotBlank() && isMobileNO(phoneEdit.text.toString())) {
            true
        }else{
            toast("请输入正确的手机号")
            false
        }
    }

    private fun checkPassword(): Boolean {
        var result = true
        if (passwordEdit.text.toString().isBlank()) {
            result = false
            toast("请输入密码")
        }
        return result
    }

    private fun checkRegPassword(): Boolean {
        var result = true
        // Both checks run, so an empty password shows both the empty and too-short toasts. Six
        // spaces pass the length check but fail the blank check; "abc12" fails only the length
        // check.
        if (registerPassword.text.toString().isBlank()) {
            result = false
            toast("请输入密码")
        }
        if(registerPassword.text.length<6){
            result = false
            toast("密码不能少于6位")
        }
        return result
    }

    private fun checkVerificationCode():Boolean{
        var result = true
        // Fails when the phone field differs from the number the last code was requested for, e.g.
        // a code requested for one number and then the field edited. It also fails before any
        // request, while regPhone is still empty.
        if(regPhone != phoneEdit.text.toString()){
            result = false
            toast("未获取验证码")
        }
        // Runs even if the phone check above failed, so up to two toasts can show.
        if(verificationCodeEdit.text.toString().isBlank()){
            result = false
            toast("请输入验证码")
        }
        return result
    }

}
