/*
 * Lets a user reset a login password, or set one when the intent's isSetPassword extra is true,
 * for a phone number checked by SMS code. Tapping the code button checks the number, starts a
 * 60-step countdown that keeps the button disabled, and asks LoginViewModel about the number
 * before a code is requested; a true answer cancels the countdown at once. Submitting checks the
 * phone and password and sends both with the entered code through the same view model. The screen
 * closes only on response code 1000.
 */
package com.valtabex.android.haotiku.ui.account.phone

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.ViewModelProviders
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.account.login.LoginViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.toast

class ForgetPasswordActivity : BaseActionBarActivity() {

    /**
     * Set only in the code-request callback, so it holds the number the last requested code was
     * sent to.
     */
    var regPhone: String = ""
    /**
     * Kept apart from addDisposable so getVerificationCode can stop the timer early.
     */
    private var countdown: Disposable? = null
    private var isShowPassword = false
    private var isSetPassword = false

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // The flag changes only the title, hints and button text; both modes submit through
        // updatePassword.
        isSetPassword = intent.getBooleanExtra("isSetPassword", false)
        if (isSetPassword) {
            setActionBarTitle("设置密码")
            phoneEdit.hint = "请设置手机号"
            passwordEdit.hint = "设置您的登录密码"
            submit.text = "确定"
        } else {
            setActionBarTitle("忘记密码")
        }
        // Prefills the number saved in the local cache, or leaves the field empty if none is
        // saved.
        phoneEdit.setText(getLocalCache(this, Constant.USER_PHONE_KEY, ""))

        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(this, true)
                // Any emitted value other than 0 keeps the button disabled and shows the seconds
                // left; a 0 re-enables it.
                RxTimeHelper.countdown(60)
                    .subscribe {
                        if (it != null && it == 0) {
                            verificationCodeText.isClickable = true
                            verificationCodeText.text = "获取验证码"
                        } else {
                            verificationCodeText.isClickable = false
                            verificationCodeText.text = "${it}秒后获取"
                        }
                    }.apply { addDisposable(this); countdown = this }
                getVerificationCode()
                // Disables the button at once, before the countdown's first value arrives.
                verificationCodeText.isClickable = false
            }
        }

        submit.setOnClickListener {
            updatePassword()
        }

        // The closed-eye icon matches the starting state, where isShowPassword is false and the
        // text is masked.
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
    }

    fun getVerificationCode() {
        viewModel.verificationMobile(phoneEdit.text.toString()) {
            if (it) {
                toast("该手机号未注册")
                // No code was sent, so the number can be corrected and tried again at once.
                countdown?.dispose()
                verificationCodeText.isClickable = true
                verificationCodeText.text = "获取验证码"
            } else {
                // The loading indicator is turned off only here, after a code has been requested.
                viewModel.getVerificationCode(phoneEdit.text.toString(), 3) {
                    regPhone = phoneEdit.text.toString()
                    loading(this, false)
                }
            }
        }

    }


    fun checkPhone(): Boolean {
        if (phoneEdit.text.toString().isBlank() || !phoneEdit.text.toString().isMobileNO()) {
            toast("请输入正确的手机号")
            return false
        }
        return true
    }


    private fun checkPassword(): Boolean {
        var result = true
        if (passwordEdit.text.toString().isBlank()) {
            toast("请输入密码")
            result = false
        }
        // The minimum is 6 characters, so a 5-character password fails.
        if (passwordEdit.text.toString().length < 6) {
            toast("密码长度不够")
            result = false
        }
        return result
    }


    private fun updatePassword() {
        // Because of short-circuiting, the password is not checked when the phone check fails.
        if (checkPhone() && checkPassword()) {
            loading(this, true)
            viewModel.updatePassword(
                passwordEdit.text.toString(),
                phoneEdit.text.toString(),
                verificationCodeEdit.text.toString()
            ) {
                loading(this, false)
                toast(it.message)
                // Any other code leaves the screen open after the server's message is shown.
                if (it.code == 1000) {
                    // Does nothing when no login entity or user is cached.
                    App.loginEntity?.user?.passwordSet = true
                    finish()
                }
            }
        }
    }
}
