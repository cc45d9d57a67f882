/*
 * Saves an Alipay account when the action-bar save button is pressed, sending the entered account
 * and name through addAliPayAccount. The server's message is shown every time. Only on code 1000
 * does the activity return RESULT_OK with its launching intent and close; otherwise it stays open
 * so the user can correct the input.
 */
package com.valtabex.android.haotiku.ui.my.withdrawal

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import kotlinx.android.synthetic.main.activity_ali_bind.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class AliBindActivity : BaseActionBarActivity() {

    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WithdrawalViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ali_bind)
        setActionBarTitle("绑定支付宝账户")
        setConfirmButtonOnClickListener("保存") {
            // Both fields are read at click time and sent exactly as typed, with no trimming and
            // no empty check.
            val account = accountEdit.text.toString()
            val name = nameEdit.text.toString()
            viewModel.viewModelScope.launch(requestFailed) {
                val result = ApiServiceClient.apiService.addAliPayAccount(account, name)
                toast(result.message)
                if (result.code == 1000) {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

}
