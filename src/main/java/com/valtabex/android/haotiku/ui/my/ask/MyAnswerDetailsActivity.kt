/*
 * Screen showing a question someone else asked and the current user's answer to it, with actions
 * to modify, withdraw or delete that answer. init fetches the question detail for the intent's
 * "id", stores it in questionAskEntity and sets widget visibility from its status and accept flag.
 * The button handlers read that stored entity, so they depend on a load having finished. Withdraw
 * and delete post ASK_ANSWER when they succeed, and onEventMessage reloads the screen on that
 * event.
 */
package com.valtabex.android.haotiku.ui.my.ask

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity
import kotlinx.android.synthetic.main.activity_my_answer_details.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyAnswerDetailsActivity : BaseActionBarActivity() {

    /**
     * NewInstanceFactory builds a fresh instance here rather than going through a provider bound
     * to this activity; only its viewModelScope is used, to run every request.
     */
    val viewModel: MyAskQuestionsViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyAskQuestionsViewModel::class.java)
    }

    /**
     * Assigned only inside init's coroutine; a click that reads it before the first response
     * arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var questionAskEntity: QuestionAskEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_answer_details)
        setActionBarTitle("查看解答")
        // Registers for events before the first load, so onEventMessage can reload the screen when
        // ASK_ANSWER arrives.
        registerEvent()
        init()
        //修改答案
        var lastModifyClick = 0L
        modify.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val interval = System.currentTimeMillis() - lastModifyClick
            // The timestamp updates even when the click is ignored. Clicks at 1000 and 1300 ms
            // give an interval of 300, so the second click is dropped. The first click always
            // passes because lastModifyClick starts at 0.
            lastModifyClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            // Finds the logged-in user's own answer by matching user ids, then opens the editor
            // with that answer's id and the question id.
            val myAnswers = questionAskEntity.answers.filter {
                it.userId == App.loginEntity?.user!!.id
            }
            startActivity<ResponseActivity>(Pair("answerId", myAnswers[0].id), Pair("id", questionAskEntity.id),
                    Pair("isBuy", false),Pair("isAnswered",false))
        }
        //撤销答案
        var lastUndoClick = 0L
        undo.setOnClickListener {
            val interval = System.currentTimeMillis() - lastUndoClick
            lastUndoClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            alert("您确定要删除吗？") {
                positiveButton("确定", onClicked = {
                    viewModel.viewModelScope.launch(requestFailed) {
                        val response = ApiServiceClient.apiService.deleteAnswerByAsk(questionAskEntity.id)
                        toast(response.message)
                        if (response.code == 1000) {
                            postEvent(EventMessage.EventState.ASK_ANSWER, "")
                            finish()
                        }
                    }
                })
                negativeButton("再想想", {})
            }.show()
        }
        var lastDeleteClick = 0L
        // Same flow as withdraw. init shows this button only when an answer was rejected.
        delete.setOnClickListener {
            val interval = System.currentTimeMillis() - lastDeleteClick
            lastDeleteClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            alert("您确定要删除吗？") {
                positiveButton("确定", onClicked = {
                    viewModel.viewModelScope.launch(requestFailed) {
                        val response = ApiServiceClient.apiService.deleteAnswerByAsk(questionAskEntity.id)
                        toast(response.message)
                        if (response.code == 1000) {
                            postEvent(EventMessage.EventState.ASK_ANSWER, "")
                            finish()
                        }

                    }
                })
                negativeButton("再想想", {})
            }.show()
        }
    }

    /**
     * Runs on the main thread, so init's coroutine starts from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.ASK_ANSWER -> {
                init()
            }
            else -> {}
        }
    }

    private fun init() {
        // Falls back to 0 when the intent has no "id" extra.
        val questionId = intent.getIntExtra("id", 0)
        viewModel.viewModelScope.launch(requestFailed) {
            val response = ApiServiceClient.apiService.getQuestionAskDetail(questionId)
            val entity = response.data
            questionAskEntity = entity
            // Status 1 with no acceptance shows the waiting state with modify and withdraw. Status
            // 2 shows the result panel: a reward message if accepted, otherwise a rejection
            // message with only delete. Any other combination leaves visibility as the layout sets
            // it.
            when (entity.status) {
                1 -> {
                    if (!entity.accept) {
                        wait.visibility = View.VISIBLE
                        modify.visibility = View.VISIBLE
                        undo.visibility = View.VISIBLE
                        delete.visibility = View.GONE
                        resultLayout.visibility = View.GONE
                    }
                }
                2 -> {
                    if (entity.accept) {
                        modify.visibility = View.GONE
                        undo.visibility = View.GONE
                        delete.visibility = View.GONE
                        wait.visibility = View.GONE
                        resultLayout.visibility = View.VISIBLE
                        moneyText.text = "恭喜您，" + entity.reward + "元已入账"
                        resultText.text = "用户${entity.userName}将您的答案评为优质答案，金额已入账，请到我的->收益里查看，再接再厉哦~"
                    } else {
                        modify.visibility = View.GONE
                        undo.visibility = View.GONE
                        delete.visibility = View.VISIBLE
                        wait.visibility = View.GONE
                        resultLayout.visibility = View.VISIBLE
                        moneyText.text = "很遗憾，您的解答未被采纳"
                        resultText.text = "用户${entity.userName}" + "认为您的解答不满足提问内容，再接再厉哦~"
                    }

                }
            }

            loadImage(entity.userIcon, headImage)
            loadImage(entity.userIcon, headImage)
            name.text = "用户${entity.userName}提问"
            price.text = "￥${entity.coin}"
            content.text = entity.content
            // The answer panel is filled only when answers exist and isAnswered is true, and it
            // shows the first answer in the list. Modify, by contrast, selects the answer by the
            // user's id.
            if (entity.answers.isNotEmpty() && entity.isAnswered) {
                val answerEntity = entity.answers[0]
                loadImage(answerEntity.userIcon, userHeadImage)
                userName.text = entity.answers[0].userName
                userUpdeteTime.text = entity.answers[0].createTime
                userContent.text = entity.answers[0].content
            }

        }
    }
}
