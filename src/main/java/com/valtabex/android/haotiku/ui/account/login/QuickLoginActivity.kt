/*
 * Handles login by phone number and SMS code. onCreate fills in the cached phone number and wires
 * the code button to a 60-second countdown plus a code request. It also wires the login button and
 * the agreement links. getVerificationCode requests a code only when verificationMobile reports
 * false, and then stores the number in regPhone. login checks the agreement box, then uses
 * checkVerificationCode to require that regPhone equals the current phone field. On success it
 * writes the token and login flag to Constant and App, posts LOGIN_SUCCESS, caches the token and
 * opens MainActivity.
 */
package com.valtabex.android.haotiku.ui.account.login

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.MainActivity
import com.tuyenmonkey.textdecorator.TextDecorator
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_quick_login.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class QuickLoginActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_login)
        setActionBarTitle("快捷登录")
        // The default is an empty string, so without a cached number the field stays empty.
        val localPhone = getLocalCache(this, Constant.USER_PHONE_KEY, "")
        phoneEdit.setText(localPhone)
        verificationCodeText.setOnClickListener {
            // On an invalid number checkPhone shows its own toast, so neither the countdown nor
            // the request starts.
            if (checkPhone()) {
                // Only the success callback inside getVerificationCode turns this loading
                // indicator off again.
                loading(this, true)
                // Resend countdown: the button stays disabled until it reaches 0
                addDisposable(RxTimeHelper.countdown(60).subscribe { seconds: Int? ->
                    if (null == seconds || seconds != 0) {
                        verificationCodeText.setClickable(false)
                        verificationCodeText.text = seconds.toString() + "秒后获取"
                    } else {
                        verificationCodeText.setClickable(true)
                        verificationCodeText.text = "获取验证码"
                    }
                }.also { countdown = it })
                getVerificationCode()
                // This disables the button at once instead of waiting for the first countdown
                // tick.
                verificationCodeText.isClickable = false
            }
        }
        login.setOnClickListener {
            closeSoftKeyInput()
            login()
        }
        // Colours the two bracketed titles inside the agreement hint and makes them clickable.
        // Each title opens WebActivity with the matching App content and page title.
        TextDecorator
            .decorate(hint2, "同意好题库《用户服务协议》和《隐私政策》")
            .setTextColor(R.color.selected_area_color, "《用户服务协议》")
            .setTextColor(R.color.selected_area_color, "《隐私政策》")
            .makeTextClickable(object : OnTextClickListener {
                override fun onClick(view: View?, clickableText: String?) {
                    when (clickableText) {
                        "《用户服务协议》" -> {
                            startActivity<WebActivity>("content" to App.USER_AGREEMENT, "title" to "用户服务协议")
                        }
                        "《隐私政策》" -> {
                            startActivity<WebActivity>("content" to App.PRIVACY_AGREEMENT, "title" to "隐私政策")
                        }
                    }
                }
            }, false, "《用户服务协议》", "《隐私政策》").build()
        // Pre-checking the box means login is not blocked by the agreement check unless the user
        // unticks it.
        checkbox.isChecked = true

    }

    /**
     * Created lazily on first use, so ViewModelProviders.of runs only once the activity exists.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    private fun login() {
        if (checkbox.isChecked) {
            if (checkVerificationCode()) {
                loading(this, true)
                // The timestamp is stored globally before the request, so the same value is both
                // sent and kept.
                Constant.LOGIN_TIME = System.currentTimeMillis().toString()
                viewModel.quickLogin(phoneEdit.text.toString(), verificationCodeEdit.text.toString(), App.MODEL, App.IMEI, Constant.LOGIN_TIME, { loginEntity ->
                    Constant.IS_LOGIN = true
                    App.loginEntity = loginEntity
                    Constant.TOKEN = loginEntity.token
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    loading(this, false)
                    val areaName = loginEntity.user.cityName
                    // The previous area name is overwritten only when the server returns a
                    // non-blank one.
                    if (null != areaName && !areaName.isBlank()) {
                        App.TEST_AREA_NAME = areaName
                    }
                    localCache(this, Constant.TOKEN_KEY, loginEntity.token)
                    // Finishing before starting MainActivity keeps this screen off the back stack.
                    finish()
                    startActivity<MainActivity>()
                })
            }
        } else {
            toast("请勾选同意用户协议及隐私权协议")
        }
    }

    /**
     * Holds the number for which a code was last requested successfully. While it is empty or
     * differs from the phone field, checkVerificationCode rejects login.
     */
    internal var regPhone: String = ""
    private var countdown: Disposable? = null

    internal fun getVerificationCode() {
        viewModel.verificationMobile(phoneEdit.text.toString()) {
            if (!it) {
                viewModel.getVerificationCode(phoneEdit.text.toString(), 2, {
                    regPhone = phoneEdit.text.toString()
                    loading(this, false)
                })
            } else {
                toast("该手机号未注册")
                // No code was sent, so the number can be corrected and tried again at once.
                countdown?.dispose()
                verificationCodeText.isClickable = true
                verificationCodeText.text = "获取验证码"
            }
        }
    }

    internal fun checkPhone(): Boolean {
        // A blank field fails before isMobileNO is consulted.
        return if (phoneEdit.text.toString().isNullOrBlank() || !phoneEdit.text.toString().isMobileNO()) {
            toast("请输入正确的手机号")
            false
        } else {
            true
        }
    }

    private fun checkVerificationCode(): Boolean {
        var result = true
        // Both checks always run, so a changed number with an empty code shows two toasts and
        // returns false.
        if (regPhone != phoneEdit.text.toString()) {
            result = false
            toast("未获取验证码")
        }
        if (verificationCodeEdit.text.toString().isBlank()) {
            result = false
            toast("请输入验证码")
        }
        return result
    }
}
