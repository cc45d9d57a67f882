/*
 * Sends the entered real name, together with the intent's "id", to updateWeixinAccount when the
 * save button is pressed. The server's message is shown every time. On code 1000 the activity
 * posts a WX_BIND event instead of setting an activity result, so any listener of that event sees
 * the change, and then it closes.
 */
package com.valtabex.android.haotiku.ui.my.withdrawal

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import kotlinx.android.synthetic.main.activity_we_chat_bind.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class WeChatBindActivity : BaseActionBarActivity() {
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WithdrawalViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_we_chat_bind)
        setActionBarTitle("绑定微信账户")
        setConfirmButtonOnClickListener("保存") {
            // The id is read when the button is clicked; if the extra is missing it falls back to
            // 0, and that value is still sent.
            val id = intent.getIntExtra("id", 0)
            val trueName = nameEdit.text.toString()
            viewModel.viewModelScope.launch(requestFailed) {

                var result = ApiServiceClient.apiService.updateWeixinAccount(id, trueName)
                toast(result.message)
                if (result.code == 1000) {
                    // The payload is empty, so the event type alone carries the meaning.
                    postEvent(EventMessage.EventState.WX_BIND, "")
                    finish()
                }
            }
        }
    }

}
