/*
 * Shows one asked question loaded from the API and lets the user write, edit or withdraw an answer
 * to it, or, when opened with isBuy, read the answers already given. Intent extras decide the
 * mode: onCreate sets layout visibility first, then launches a coroutine that fills the header,
 * the optional embedded question and the answer views. Submit and undo each make one API call.
 * When the reply code is 1000, they post ASK_ANSWER and close the screen. The embedded question is
 * rendered through a MultiTypeAdapter with three delegates, and existing answers through
 * AnsweredAdapter.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.Answer
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseContent
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionOptionEntity
import com.valtabex.android.haotiku.ui.test.question.bean.TopicParsing
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.activity_response.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class ResponseActivity : BaseActionBarActivity() {
    private val adapter = MultiTypeAdapter()

    private val items = arrayListOf<Any>()

    private lateinit var questionAskEntity: QuestionAskEntity

    /**
     * Set from the intent at onCreate (0 when the extra is absent), then replaced by the first
     * answer's id once details load in answered mode; it is sent with both delete and submit
     * requests.
     */
    private var answerId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_response)
        setActionBarTitle("我要解答")
        val isBuy = intent.getBooleanExtra("isBuy", false)
        val isAnswered = intent.getBooleanExtra("isAnswered", false)

        // The order matters here: showAnswered(false) makes the editor and submit visible, so they
        // are hidden again afterwards. A buyer therefore sees only the answer list and never the
        // editor.
        if (isBuy) {
            answeredLayout.visibility = View.VISIBLE
            showAnswered(false)
            editLayout.visibility = View.GONE
            submit.visibility = View.GONE
        } else {
            answeredLayout.visibility = View.GONE
            showAnswered(isAnswered)
        }

        // getIntExtra falls back to 0, so after this line answerId is never null and the !! in the
        // undo handler cannot throw.
        answerId = intent.getIntExtra("answerId", 0)

        // Switches back to edit mode; contentEdit already holds the existing answer text from the
        // detail load, so the user edits rather than retypes.
        modify.setOnClickListener {
            showAnswered(false)
        }
        undo.setOnClickListener {
            // A reply code of 1000 is treated as success; any other code only shows the server
            // message and keeps the screen open.
            viewModel.viewModelScope.launch(requestFailed) {
                val data = ApiServiceClient.apiService.deleteAnswer(answerId!!)
                toast(data.message)
                if (data.code == 1000) {
                    postEvent(EventMessage.EventState.ASK_ANSWER, "")
                    finish()
                }
            }
        }
        questionLayout.visibility = if (intent.getBooleanExtra("isShowQuestion", false)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // This is the first access of the lazy viewModel, so the AnswerViewModel is created here;
        // requestFailed is passed as the coroutine context for the request.
        viewModel.viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.getQuestionAskDetail(intent.getIntExtra("id", 0))
            questionAskEntity = data.data
            if (intent.getBooleanExtra("isShowQuestion", false))
                initQuestion(questionAskEntity.questionVo)
            data.data.userIcon.loadImage(headImage)
            name.text = "用户${data.data.userName}提问"
            price.text = "￥${data.data.coin}"
            content.text = data.data.content
            // Only the first answer fills the read-only user views and the editor, while buyer
            // mode hands the full list to answeredAdapter.
            if (data.data.answers.isNotEmpty()) {
                if (isAnswered) {
                    answerId = data.data.answers[0].id
                    contentEdit.setText(data.data.answers[0].content)
                    data.data.answers[0].userIcon.loadImage(userHeadImage)
                    userName.text = data.data.answers[0].userName
                    userUpdeteTime.text = data.data.answers[0].createTime
                    userContent.text = data.data.answers[0].content
                }
                if (isBuy) {
                    answeredAdapter.setNewInstance(data.data.answers.toMutableList())
                }
            }
        }
        // answeredAdapter is lazy and the same instance is used here and in the coroutine above,
        // so whichever touches it first creates it.
        initRecyclerView()
        initAnsweredAdapter()
        submit.setOnClickListener {
            // The blank check rejects whitespace-only text, while the length check counts every
            // character, spaces included: 9 characters are refused, 10 pass.
            if (contentEdit.text.toString().isNullOrBlank()) {
                toast("请填写内容")
                return@setOnClickListener
            }

            if (contentEdit.text.toString().length <= 9) {
                toast("请至少输入10个字的问题解答")
                return@setOnClickListener
            }
            viewModel.viewModelScope.launch(requestFailed) {
                val data = ApiServiceClient.apiService.answerAsk(intent.getIntExtra("id", 0), answerId, contentEdit.text.toString())
                toast(data.message)
                if (data.code == 1000) {
                    postEvent(EventMessage.EventState.ASK_ANSWER, "")
                    finish()
                }
            }
        }
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 200, e.g. 37 typed characters display as
                // "37/200"; a null Editable counts as 0.
                contentNum.text = "${s?.length ?: 0}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Built directly by NewInstanceFactory on first use rather than through a ViewModelStore
     * owner.
     */
    private val viewModel: AnswerViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(AnswerViewModel::class.java) }

    private val answeredAdapter: AnsweredAdapter by lazy { AnsweredAdapter() }

    private fun initAnsweredAdapter() {
        // Turning off vertical scrolling lets the list lay out all of its rows in place instead of
        // scrolling on its own.
        answeredRecycler.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        answeredRecycler.adapter = answeredAdapter
        // Shown whenever the adapter has no rows, including before the detail request returns or
        // when a buyer opens a question with no answers.
        answeredAdapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }

    /**
     * Binds each Answer row with the answerer's icon, a "用户"-prefixed name, the creation time and
     * the answer text.
     */
    inner class AnsweredAdapter : BaseQuickAdapter<Answer, BaseViewHolder>(R.layout.item_answered_list) {
        override fun convert(holder: BaseViewHolder, item: Answer) {
            item.userIcon.loadImage(holder.getView<ImageView>(R.id.headImage))
            holder.setText(R.id.name, "用户${item.userName}")
                .setText(R.id.time, item.createTime)
                .setText(R.id.questionContent, item.content)


        }
    }

    /**
     * true gives read mode (editor and submit hidden, answerer views shown); false gives edit
     * mode, the exact reverse.
     */
    private fun showAnswered(isAnswered: Boolean) {
        if (isAnswered) {
            editLayout.visibility = View.GONE
            submit.visibility = View.GONE
            userLayout1.visibility = View.VISIBLE
            userLayout2.visibility = View.VISIBLE
            optionLayout.visibility = View.VISIBLE
        } else {
            editLayout.visibility = View.VISIBLE
            submit.visibility = View.VISIBLE
            userLayout1.visibility = View.GONE
            userLayout2.visibility = View.GONE
            optionLayout.visibility = View.GONE
        }
    }

    private fun initRecyclerView() {
        adapter.register(QuestionChooseContent::class.java, QuestionChooseContentDelegate())
        adapter.register(QuestionChooseAnswer::class.java, QuestionChooseAnswerDelegate())
        adapter.register(TopicParsing::class.java, TopicParsingDelegate())
        recyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Builds the embedded question as a header row, one row per option and a final parsing row;
     * for example, type name SINGLE and title X give the header text "(SINGLE)X".
     */
    internal fun initQuestion(subDataBean: QuestionEntity) {
        val type = '(' + subDataBean.type.name + ')'
        val typeAndTitle = type + subDataBean.title
        items.add(
            QuestionChooseContent(
                subDataBean.id,
                type,
                typeAndTitle
            )
        )
        // content holds a JSON array of options; each option's index serves as both of the first
        // two QuestionChooseAnswer arguments, next to the user's answer and the correct answer as
        // a string.
        val options = JSON.parseArray(subDataBean.content, QuestionOptionEntity::class.java)

        options.forEachIndexed { index, option ->
            items.add(
                QuestionChooseAnswer(
                    index,
                    index,
                    option.content,
                    subDataBean.userAnswer,
                    subDataBean.answer.toString()
                )
            )
        }

        items.add(TopicParsing(subDataBean))


        // items is only appended to, so the list stays correct only because initQuestion runs once
        // per detail load.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

}
