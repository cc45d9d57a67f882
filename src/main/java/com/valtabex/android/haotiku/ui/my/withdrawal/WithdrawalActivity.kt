/*
 * Lets the user withdraw earnings to an account of the chosen pay type. The value of payType
 * decides which icons refreshPay shows and which accounts init loads, and init sets accountId,
 * which must be nonzero before submit sends a request. getUserBalance runs on every resume and
 * after each successful withdrawal, and the balance it stores caps the amount that may be entered.
 * A bound account comes back either as a successful activity result or as a WX_BIND event, and
 * both cause init to run again.
 */
package com.valtabex.android.haotiku.ui.my.withdrawal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import kotlinx.android.synthetic.main.activity_withdrawal.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class WithdrawalActivity : BaseActionBarActivity() {
    /**
     * Zero means no account is loaded for the current pay type, and submit refuses to proceed
     * while it stays zero.
     */
    internal var accountId = 0
    /**
     * Stays 0.0 until getUserBalance finishes, so before that any positive amount fails the check
     * in submit.
     */
    internal var balance = 0.0
    internal val viewModel: WithdrawalViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WithdrawalViewModel::class.java)
    }

    //    支付 1支付宝 2微信支付
    internal var payType: Int = 1

    /**
     * Request code passed when opening AliBindActivity; onActivityResult does not compare against
     * it.
     */
    private val ALI_REQ = 201

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        setActionBarTitle("收益提现")
        registerEvent()
        wxInit()
        setConfirmButtonOnClickListener("提现规则") {
            startActivity<WebActivity>("content" to App.WITHDRAWAL_RULES, "title" to "提现规则")
        }
        init()

        // Tapping the account row starts binding for the selected type: Alipay opens a screen that
        // returns a result, while WeChat sets App.IS_WX_BIND before calling wxLogin.
        accountLayout.setOnClickListener {
            when (payType) {
                1 -> {
                    startActivityForResult<AliBindActivity>(ALI_REQ)
                }
                2 -> {
                    App.IS_WX_BIND = true
                    wxLogin()
                }
            }
        }
        // Switching type updates the icons and reloads the account list, because accountId belongs
        // to a single pay type.
        aliPayLayout.setOnClickListener {
            payType = 1
            refreshPay()
            init()
        }
        wechatLayout.setOnClickListener {
            payType = 2
            refreshPay()
            init()
        }
        // Checks run in order: an account must exist, then an amount must be entered, then it must
        // not exceed balance; each failure shows its own toast.
        submit.setOnClickListener {
            if (accountId != 0) {
                if (moneyEdit.text.toString().isNotBlank()) {

                    // The amount must not exceed the balance last loaded by getUserBalance, so
                    // with a balance of 50.0, entering 50 passes and 50.01 is rejected, as is text
                    // that is no number, such as ".".
                    if ((moneyEdit.text.toString().toDoubleOrNull() ?: Double.NaN) <= balance) {
                        viewModel.viewModelScope.launch(requestFailed) {
                            val baseEntity =
                                ApiServiceClient.apiService.withdraw(
                                    accountId,
                                    moneyEdit.text.toString().toDouble()
                                )
                            // The server message is shown whatever the outcome; only code 1000
                            // triggers the refresh steps below.
                            toast(baseEntity.message)
                            if (baseEntity.code == 1000) {
                                postEvent(EventMessage.EventState.INFO_REFRESH, "")
                                getUserBalance()
                                init()
                                moneyEdit.setText("")
                            }
                        }
                    } else {
                        toast("金额非法")
                    }

                } else {
                    toast("请填写提现金额")
                }

            } else {
                toast("请添加账户")
            }

        }
    }

    /**
     * Running this on each resume refreshes the balance and the hint after returning from any
     * other screen.
     */
    override fun onResume() {
        super.onResume()
        getUserBalance()
    }

    /**
     * 获取用户余额
     */
    internal fun getUserBalance() {
        viewModel.viewModelScope.launch(requestFailed) {
            val balanceEntity = ApiServiceClient.apiService.getUserIndex().data
            balance = balanceEntity.balance.toDouble()
            moneyEdit.hint = "可提现${balance}元"
        }
    }

    /**
     * EventBus delivers this on the main thread; only WX_BIND reloads the accounts, and other
     * states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.state != null) {
            when (message.state) {
                EventMessage.EventState.WX_BIND -> {
                    init()
                }
                else -> {
                }
            }
        }
    }

    internal fun init() {
        viewModel.viewModelScope.launch(requestFailed) {
            val accountList =
                ApiServiceClient.apiService.getWithdrawAccount(payType).data
            // Only the first entry is used, so with two accounts of one type the first one's id
            // and truename are shown.
            if (accountList.isNotEmpty()) {
                accountId = accountList[0].id
                addText.visibility = View.GONE
                account.text = accountList[0].truename.toString()
            } else {
                // no account for the selected pay type, so the previous one must not be used
                accountId = 0
                addText.visibility = View.VISIBLE
                // Values other than 1 or 2 show the add prompt but leave its text unchanged.
                when (payType) {
                    1 -> {
                        addText.text = "添加支付宝"
                    }
                    2 -> {
                        addText.text = "添加微信号"
                    }
                }
            }
        }
    }

    private fun refreshPay() {
        // Values other than 1 or 2 leave the icons and type name as they are.
        when (payType) {
            1 -> {
                aliPayIcon.setBackgroundResource(R.mipmap.ic_selected)
                wxIcon.setBackgroundResource(R.mipmap.ic_unselected)
                icon.setBackgroundResource(R.mipmap.ic_ali)
                typeName.text = "支付宝"
            }
            2 -> {
                aliPayIcon.setBackgroundResource(R.mipmap.ic_unselected)
                wxIcon.setBackgroundResource(R.mipmap.ic_selected)
                icon.setBackgroundResource(R.mipmap.ic_wechat)
                typeName.text = "微信"
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK reloads the account list for the current pay type.
        if (resultCode == Activity.RESULT_OK) {
            init()
        }
    }
}
