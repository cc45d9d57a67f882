/*
 * Shows one question and lets the user post a question about it, paying a chosen number of
 * learning coins. onCreate reads the QuestionEntity from the intent and fills a list that cannot
 * scroll: the stem, then the options if the question is not subjective, then the parsing. It then
 * wires up the submit button, a character counter and a coin picker. The coin field is written by
 * the picker and read by submit. Submit checks the text, then compares coin with the logged-in
 * user's balance from App.loginEntity, and either offers a recharge dialog or sends the question
 * through askQuestion. initRecyclerView runs before initQuestion, so all three item types are
 * registered before the items are set.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.animation.Animator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.allen.library.shape.ShapeTextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseContent
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionOptionEntity
import com.valtabex.android.haotiku.ui.test.question.bean.TopicParsing
import com.contrarywind.view.WheelView
import com.drakeet.multitype.MultiTypeAdapter
import com.tuyenmonkey.textdecorator.TextDecorator
import kotlinx.android.synthetic.main.activity_ask_questions.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 我要提问页
 */
class AskQuestionsActivity : BaseActionBarActivity() {

    /**
     * Set in onCreate from the "data" extra. The cast throws if that extra is missing or is not a
     * QuestionEntity.
     */
    private lateinit var subDataBean: QuestionEntity
    private var position = 0

    private val adapter = MultiTypeAdapter()
    private val items = arrayListOf<Any>()

    /**
     * Choices shown in the coin wheel, kept as strings for ArrayWheelAdapter. coin starts at 8,
     * the last choice, until the user confirms a different one.
     */
    internal val coinList = mutableListOf("2", "4", "6", "8")
    internal var coin = 8

    /**
     * Only its viewModelScope is used here, to run the askQuestion request.
     */
    internal val viewModel: AnswerViewModel by lazy {
        // 定义ViewModel
        ViewModelProvider.NewInstanceFactory().create(AnswerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_questions)
        setActionBarTitle("我要提问")

        subDataBean = intent.getSerializableExtra("data") as QuestionEntity

        position = intent.getIntExtra("position", 0)


        initRecyclerView()

        initQuestion()

        submit.setOnClickListener {

            val content: String = contentEdit.text.toString()
            //需要的学习币个数
            val coins: Int = coin
            val id: Int = subDataBean.id

            // The branches are tried in order. Whitespace-only text hits the blank check first.
            // The length check counts raw characters, spaces included, so "abc" followed by seven
            // spaces (10 characters) passes it.
            when {
                content.isBlank() -> {
                    toast("请填写问题")
                }
                contentEdit.text.length < 10 -> {
                    toast("请至少输入10个字的问题描述")
                }
                // Needs a logged-in user, because the !! throws when loginEntity is null. For
                // example, a balance of 5 with coin 8 opens the recharge dialog, and nothing is
                // sent.
                App.loginEntity!!.user.coin < coins -> {
                    AnyLayer
                            .dialog(this@AskQuestionsActivity)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData { layer ->
                                val costText = layer.getView<TextView>(R.id.costText)
                                val balanceText = layer.getView<TextView>(R.id.balanceText)
                                // Colours only the substring "<coins>学习币" inside the longer
                                // sentence. The balance line below gets the same treatment.
                                TextDecorator
                                        .decorate(
                                                costText,
                                                "本次提问需花费${coins}学习币，您当前学习币小于所需学习币"
                                        )
                                        .setTextColor(
                                                R.color.learn_coin,
                                                "${coins}学习币"
                                        )
                                        .build()

                                TextDecorator
                                        .decorate(
                                                balanceText,
                                                "您当前学习币为${App.loginEntity!!.user.coin}学习币"
                                        )
                                        .setTextColor(
                                                R.color.learn_coin,
                                                "${App.loginEntity!!.user.coin}学习币"
                                        )
                                        .build()

                                val recharge = layer.getView<ShapeTextView>(R.id.pay)
                                recharge.text = "充值"
                                // Starts the coin screen, then closes this dialog one second
                                // later. The balance text on this screen is not refreshed
                                // afterwards.
                                recharge.setOnClickListener {
                                    startActivity(MyCoinActivity::class.java)
                                    recharge.postDelayed({
                                        layer.dismiss()
                                    }, 1000)
                                }
                            }
                            .onClickToDismiss(R.id.close)
                            .show()
                }
                else -> {

                    // The toast, the ASK_SUBMIT event and finish run only after askQuestion
                    // returns. If the call throws, none of them run and the screen stays open.
                    // Submit is off while the call runs, so a second tap sends nothing.
                    submit.isEnabled = false
                    viewModel.viewModelScope.launch(requestFailed) {
                        val entity = ApiServiceClient.apiService.askQuestion(coins, content, id)
                        toast(entity.message)
                        // The ASK_SUBMIT event is posted with an empty payload, and the activity
                        // closes right after it.
                        postEvent(EventMessage.EventState.ASK_SUBMIT, "")
                        finish()
                    }.invokeOnCompletion { submit.isEnabled = true }

                }
            }


        }


        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit. With 37 characters typed it shows "37/200". It only
                // displays the count; it does not cut the text to 200 characters.
                editCount.text = "${contentEdit.length()}/200"
            }
        })

        // Set once, when the screen is created, from the cached login balance.
        currentCoin.text = "当前有${App.loginEntity!!.user.coin}学习币"

        learnCoinLayout.setOnClickListener {

            AnyLayer.dialog(this@AskQuestionsActivity)
                    .contentView(R.layout.dialog_single_wheel)
                    .backgroundResource(R.color.dialog_bg)
                    .gravity(Gravity.BOTTOM)
                    .contentAnimator(object : Layer.AnimatorCreator {
                        override fun createInAnimator(target: View): Animator {
                            return AnimatorHelper.createBottomInAnim(target)
                        }

                        override fun createOutAnimator(target: View): Animator {
                            return AnimatorHelper.createBottomOutAnim(target)
                        }
                    })
                    .bindData { layer ->
                        val wheelView1 = layer.getView<WheelView>(R.id.wheelView1)
                        // The wheel stops at its ends instead of wrapping round, over the four
                        // coinList entries.
                        wheelView1.setCyclic(false)
                        wheelView1.adapter = ArrayWheelAdapter(coinList)
                        val determine = layer.getView<TextView>(R.id.determine)
                        determine.setOnClickListener {
                            // Maps the wheel position back to a number. For example, index 1 gives
                            // "4", so coin becomes 4 and coinText shows "4". Closing through
                            // cancel leaves coin unchanged.
                            coin = coinList[wheelView1.currentItem].toInt()
                            coinText.text = coin.toString()
                            layer.dismiss()
                        }
                    }
                    .onClickToDismiss(R.id.cancel)
                    .show()
        }
    }

    private fun initRecyclerView() {
        // Each item class gets its own delegate. Adding an item of any other class to items would
        // have no delegate to bind it.
        adapter.register(QuestionChooseContent::class.java, QuestionChooseContentDelegate())
        adapter.register(QuestionChooseAnswer::class.java, QuestionChooseAnswerDelegate())
        adapter.register(TopicParsing::class.java, TopicParsingDelegate())
        // 禁止recyclerView滑动
        val layoutManager = object : LinearLayoutManager(this) {
            // Returning false stops the list from scrolling vertically, whatever its content
            // height.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun initQuestion() {

        // The type name in parentheses serves both as the label and as the prefix of the stem
        // text, so the stem reads "(<name>)<title>".
        val type = "(${subDataBean.type.name})"

        //添加题干
        items.add(
                QuestionChooseContent(
                        subDataBean.id,
                        type,
                        "$type${subDataBean.title}"
                )
        )

        //添加选则题答案
        if (!subDataBean.subjective) {

            //选则题
            val contentList = JSON.parseArray(subDataBean.content, QuestionOptionEntity::class.java)
            // Each option gets its index twice. Every option also receives the user's answer and
            // the correct answer as a string, so the delegate can compare them per row.
            for (i in contentList.indices) {
                val item = contentList[i]
                items.add(QuestionChooseAnswer(i, i, item.content, subDataBean.userAnswer, subDataBean.answer.toString()))
            }
        }
        //解析
        items.add(
                TopicParsing(
                        subDataBean
                )
        )


        // Hands the adapter the same list object, then rebinds everything. This assignment runs
        // once, from onCreate.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

}
