/*
 * Binds a phone number to an account when opened after a third-party login, or changes the
 * signed-in user's number when the "isChangePhone" extra is true. Tapping the code button checks
 * the number, starts a 60-second countdown that locks the button, and asks LoginViewModel for an
 * SMS code; its callback records which number the code was sent to. Submitting checks the number
 * again and checks that it still matches that recorded number. It then calls either
 * updateUserMobile or LoginViewModel.bindPhone. On result code 1000 it updates the shared login
 * state, posts an event and finishes.
 */
package com.valtabex.android.haotiku.ui.account.phone

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.Constant
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginViewModel
import com.valtabex.android.haotiku.ui.my.info.InfoViewModel
import kotlinx.android.synthetic.main.activity_bind_phone.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BindPhoneActivity : BaseActionBarActivity() {

   private var isChangePhone: Boolean = false
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }
    private val infoViewModel: InfoViewModel by lazy {
        // Built by a plain factory instead of ViewModelProviders; only its viewModelScope is used,
        // to launch the number-change request.
        ViewModelProvider.NewInstanceFactory().create(InfoViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        // A missing extra defaults to false, so the screen opens in binding mode.
        isChangePhone = intent.getBooleanExtra("isChangePhone", false)
        if (!isChangePhone) {
            setActionBarTitle("绑定手机号")
            hint.visibility = View.VISIBLE
            bind.text = "绑定"
        } else {
            setActionBarTitle("更换手机号")
            hint.visibility = View.GONE
            bind.text = "确定"

        }
        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // Each countdown value is shown as the seconds remaining; at 0 the button becomes
                // clickable again and its label is restored.
                addDisposable(RxTimeHelper.countdown(60)

                        .subscribe {
                            if (it == 0) {
                                verificationCodeText.isClickable = true
                                verificationCodeText.text = "获取验证码"
                            } else {
                                verificationCodeText.isClickable = false
                                verificationCodeText.text = it.toString() + "秒后获取"
                            }
                        })

                getVerificationCode()
                // Locks the button at once rather than waiting for the first countdown value.
                verificationCodeText.isClickable = false

            }

        }

        bind.setOnClickListener {
            bindPhone()
        }
    }

    /**
     * Set only in the code-request callback. It holds the number the last code was requested for.
     */
    private var regPhone = ""
    private var authCode = ""
    fun getVerificationCode() {
        viewModel.getVerificationCode(phoneEdit.text.toString(),4) {
            regPhone = phoneEdit.text.toString()
            authCode = it
            loading(false)
        }
    }

    fun checkPhone(): Boolean {

        if (phoneEdit.text.toString().isNullOrBlank() || !phoneEdit.text.toString().isMobileNO()) {
            toast("请输入正确的手机号")
            return false
        }
        return true
    }

    private fun checkVerificationCode(): Boolean {

        var result = true
        // If the user edits the number after requesting a code, this mismatch blocks the submit.
        // Both checks always run, so two toasts can appear.
        if (regPhone != phoneEdit.text.toString()) {
            toast("未获取验证码")
            result = false
        }
        if (verificationCodeEdit.text.toString().isBlank()) {
            toast("请输入验证码")
            result = false
        }

        return result
    }

    private fun bindPhone() {
        // Because && short-circuits, the code check runs only when the number is valid.
        if (checkPhone() && checkVerificationCode()) {
            loading(true)
            if (isChangePhone) {

                // The code and number are read on the main thread before the coroutine starts.
                val code = verificationCodeEdit.text.toString()
                val mobile = phoneEdit.text.toString()
                infoViewModel.viewModelScope.launch(requestFailed) {
                    val result = ApiServiceClient.apiService.updateUserMobile(code, mobile)
                    loading(false)
                    toast(result.message)
                    // The server message is toasted for every result, but only code 1000 is
                    // treated as success.
                    if (result.code == 1000) {
                        // Updates the cached user in memory so that screens refreshed by
                        // INFO_REFRESH show the new number.
                        App.loginEntity?.user?.mobile = phoneEdit.text.toString()
                        postEvent(EventMessage.EventState.INFO_REFRESH, "")
                        finish()
                    }
                }
            } else {

                // The openId comes from the launching intent and is sent with the device model and
                // IMEI.
                viewModel.bindPhone(phoneEdit.text.toString(), verificationCodeEdit.text.toString(), intent.getStringExtra("openId"),
                    App.MODEL, App.IMEI) {
                    loading(false)
                    toast(it.message)
                    if (it.code == 1000) {
                        val area = it.data.user.cityName
                        // A blank city name leaves the earlier test area in place.
                        if (!area.isNullOrBlank()) {
                            App.TEST_AREA_NAME = area
                            localCache("test_area", area)
                        }
                        // IS_LOGIN and TOKEN are set before LOGIN_SUCCESS is posted, while
                        // loginEntity is assigned only after the event.
                        Constant.IS_LOGIN = true
                        Constant.TOKEN = it.data.token
                        postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                        App.loginEntity = it.data
                        localCache(Constant.USER_PHONE_KEY, phoneEdit.text.toString())
                        startActivity<MainActivity>()
                        // The token is saved to the local cache after MainActivity is started and
                        // before this screen finishes.
                        localCache(Constant.TOKEN_KEY, it.data.token)
                        finish()
                    }
                }

            }
        }
    }

}
