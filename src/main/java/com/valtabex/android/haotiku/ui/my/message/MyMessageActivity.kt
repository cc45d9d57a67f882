package com.valtabex.android.haotiku.ui.my.message

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MyMessageActivity:BaseActionBarActivity() {

    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MessageViewModel::class.java)
    }

    private lateinit var feedbackBadge:Badge

    private lateinit var promoteBadge: Badge

    private lateinit var platformBadge: Badge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_message)
        setActionBarTitle("消息")
        findViewById<ConstraintLayout>(R.id.feedback).setOnClickListener {
            startActivity<MessageListActivity>("type" to 1)
        }

        findViewById<ConstraintLayout>(R.id.promote).setOnClickListener {
            startActivity<MessageListActivity>("type" to 2)
        }

        findViewById<ConstraintLayout>(R.id.platform).setOnClickListener {
            startActivity<MessageListActivity>("type" to 3)
        }
        feedbackBadge = QBadgeView(applicationContext).bindTarget(findViewById<ConstraintLayout>(R.id.feedback))
                .setBadgeBackgroundColor(resources.getColor(R.color.red)).setBadgeTextColor(resources.getColor(R.color.white))
                .setGravityOffset(10f, 15f, true)
                .setBadgeNumber(0);
        promoteBadge = QBadgeView(applicationContext).bindTarget(findViewById<ConstraintLayout>(R.id.promote))
                .setBadgeBackgroundColor(resources.getColor(R.color.red)).setBadgeTextColor(resources.getColor(R.color.white))
                .setGravityOffset(10f, 15f, true)
                .setBadgeNumber(0);
        platformBadge = QBadgeView(applicationContext).bindTarget(findViewById<ConstraintLayout>(R.id.platform))
                .setBadgeBackgroundColor(resources.getColor(R.color.red)).setBadgeTextColor(resources.getColor(R.color.white))
                .setGravityOffset(10f, 15f, true)
                .setBadgeNumber(0);



    }
    override fun onResume() {
        super.onResume()
        viewModel.viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getNoticeCount();
            feedbackBadge.setBadgeNumber(result.data.n1)
            promoteBadge.setBadgeNumber(result.data.n2)
            platformBadge.setBadgeNumber(result.data.n3)
        }


    }
}
