/*
 * Shows the commission paid for promoting VIP membership and offers a way to the agent screen. On
 * creation it wires the back and upgrade buttons, then fetches the spread reward once and writes
 * the normal and VIP amounts into two text views.
 */
package com.valtabex.android.haotiku.ui.my.popularize

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.my.agent.AgentActivity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class PopularizeUpgradeActivity : BaseActivity() {

    /**
     * Built straight from the factory; the activity uses only its coroutine scope, never its
     * methods.
     */
    private val viewModel: PopularizeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(PopularizeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popularize_upgrade)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_to_up).setOnClickListener {
            startActivity(AgentActivity::class.java)
        }

        // viewModelScope runs on the main dispatcher, so the text views can be set right after the
        // suspending call returns.
        viewModel.viewModelScope.launch(requestFailed) {
            val spreadReward = ApiServiceClient.apiService.getSpreadReward()
            findViewById<TextView>(R.id.normal_user).text =
                "普通用户推广VIP会员获取${spreadReward.data.normal}元佣金"
            findViewById<TextView>(R.id.tv_vip_user).text =
                "VIP用户推广VIP会员获取${spreadReward.data.vip}元佣金"
        }

    }
}
