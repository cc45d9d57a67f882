/*
 * Shows one question the user asked, fetched by the "id" intent extra, together with its answers,
 * and lets the user delete or withdraw it, open the question itself, or pick a best answer. init()
 * fetches the detail into questionAskEntity. The adapter rows and every click handler read that
 * field, so they only act once the first response has arrived. The question's status drives both
 * the page layout and how each answer row looks and reacts. selectedAnswerId is shared between the
 * rows and the confirm dialog, and each confirmed action calls init() again to redraw from fresh
 * data.
 */
package com.valtabex.android.haotiku.ui.my.ask

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.shape.ShapeConstraintLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.Answer
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_look_ask_question_answer.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class LookAskQuestionAnswerActivity : BaseActionBarActivity() {
    /**
     * NewInstanceFactory.create instantiates the class directly without going through a
     * ViewModelStore; here the object only supplies viewModelScope for the network calls.
     */
    val viewModel: MyAskQuestionsViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            MyAskQuestionsViewModel::class.java
        )
    }
    val adapter by lazy { Adapter() }
    /**
     * Id of the answer row currently marked with the selected icon; -1 means no row is marked,
     * unless some answer really has id -1.
     */
    var selectedAnswerId = -1
    /**
     * Set only by init()'s coroutine; reading it earlier throws, hence the isInitialized checks in
     * the click listeners.
     */
    private lateinit var questionAskEntity: QuestionAskEntity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_ask_question_answer)
        setActionBarTitle("查看解答")
        initRecyclerView()
        init()
        // Kept outside the listener so the last-click time survives between clicks.
        var deleteLastClick = 0L
        delete.setOnClickListener {
            if (!::questionAskEntity.isInitialized) return@setOnClickListener
            // ignore repeated clicks within 500 ms
            val interval = System.currentTimeMillis() - deleteLastClick
            deleteLastClick = System.currentTimeMillis()
            // The time is stored even for ignored taps, so taps at 1000, 1300 and 1700 ms give
            // intervals of 300 and 400 and only the first passes. The very first tap compares
            // against 0 and always passes.
            if (interval < 500) return@setOnClickListener
            alert("您确定删除吗？") {
                positiveButton("确定") {
                    viewModel.viewModelScope.launch(requestFailed) {
                        val entity = ApiServiceClient.apiService.delMyAsk(questionAskEntity.id)
                        toast(entity.message)
                        // Only response code 1000 triggers a reload; any other code just shows the
                        // server message.
                        if (entity.code == 1000) {
                            init()
                        }
                    }
                }
                negativeButton("再想想") {}
            }.show()
        }
        var lookLastClick = 0L
        look.setOnClickListener {
            if (!::questionAskEntity.isInitialized) return@setOnClickListener
            // ignore repeated clicks within 500 ms
            val interval = System.currentTimeMillis() - lookLastClick
            lookLastClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            // Opens the asked question in look mode, passing its questionId rather than this ask's
            // own id.
            startActivity<SingleQuestionActivity>(
                "id" to questionAskEntity.questionId,
                "isLook" to true
            )
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter


    }

    fun init() {
        viewModel.viewModelScope.launch(requestFailed) {
            // The non-null assertion throws inside the coroutine when data is null, so the rest of
            // this block is skipped and the views keep their previous state.
            questionAskEntity =
                ApiServiceClient.apiService.getQuestionAskDetail(intent.getIntExtra("id", 0)).data!!
            // Statuses 0 and 1 hide the answer options and show the undo button; 2 and 3 do the
            // reverse. Any other value leaves the visibilities unchanged.
            when (questionAskEntity.status) {
                0 -> {
                    optionLayout.visibility = View.GONE
                    undo.visibility = View.VISIBLE
                }
                1 -> {
                    optionLayout.visibility = View.GONE
                    undo.visibility = View.VISIBLE
                }
                2 -> {
                    optionLayout.visibility = View.VISIBLE
                    undo.visibility = View.GONE
                }
                // Status 3 also swaps the hint and empty-state texts, because under this status
                // every answer counts as best.
                3 -> {
                    optionLayout.visibility = View.VISIBLE
                    undo.visibility = View.GONE
                    hint.text = "(因超时未选，默认所有回答均为最佳答案）"
                    emptyText.text = "好可惜，这个问题太难了，没有人回答哦~"
                    emptyImage.setBackgroundResource(R.mipmap.ic_look_answer_empty)
                }
            }
            loadImage(
                questionAskEntity.userIcon,
                headImage
            )
            name.text = "${questionAskEntity.userName}提问"
            content.text = questionAskEntity.content
            createTime.text = questionAskEntity.createTime
            answerNum.text = "共${questionAskEntity.answerNum}人解答"

            // This runs after the status branch, so with no answers the undo button is shown even
            // for status 2 or 3.
            if (questionAskEntity.answers.isNullOrEmpty()) {
                undo.visibility = View.VISIBLE
                emptyLayout.visibility = View.VISIBLE
                answerNumLayout.visibility = View.GONE
                var undoLastClick = 0L
                // Each init() call replaces the listener, and the new listener captures a fresh
                // undoLastClick of 0, so the debounce restarts after every reload.
                undo.setOnClickListener {
                    // ignore repeated clicks within 500 ms
                    val interval = System.currentTimeMillis() - undoLastClick
                    undoLastClick = System.currentTimeMillis()
                    if (interval < 500) return@setOnClickListener
                    alert("您确定撤销吗？") {
                        positiveButton("确定") {
                            viewModel.viewModelScope.launch(requestFailed) {
                                val entity =
                                    ApiServiceClient.apiService.delMyAsk(questionAskEntity.id)
                                toast(entity.message)
                                if (entity.code == 1000) {
                                    init()
                                }
                            }
                        }
                        negativeButton("再想想") {}
                    }.show()
                }
            } else {
                undo.visibility = View.GONE
                emptyLayout.visibility = View.GONE
                answerNumLayout.visibility = View.VISIBLE
            }
            // Replaces the adapter's data with a new list copied from answers; this rebinds every
            // row against the freshly loaded status.
            adapter.setNewInstance(questionAskEntity.answers.toMutableList())
        }
    }

    /**
     * Inner class so that convert can read questionAskEntity, selectedAnswerId and the activity's
     * viewModel and resources.
     */
    inner class Adapter :
        BaseQuickAdapter<Answer, BaseViewHolder>(R.layout.item_look_ask_question_layout) {
        override fun convert(holder: BaseViewHolder, item: Answer) {
            holder.setText(R.id.name, "用户${item.userName}")
                .setText(R.id.time, item.createTime)
                .setText(R.id.content, item.content)
            val icon = holder.getView<ImageView>(R.id.icon)
            loadImage(
                item.userIcon,
                holder.getView(R.id.headImage)
            )
            // The selection icon appears only while the status is neither 2 nor 3, that is, while
            // a best answer can still be picked.
            if (questionAskEntity.status != 3 && questionAskEntity.status != 2) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
            // The row whose id equals selectedAnswerId gets the selected image; with the initial
            // -1 every row shows the unselected one.
            if (selectedAnswerId == item.id) {
                icon.setBackgroundResource(R.mipmap.ic_selected)
            } else {
                icon.setBackgroundResource(R.mipmap.ic_unselected)
            }
            val container = holder.getView<ShapeConstraintLayout>(R.id.container)
            // Under status 2, the accepted answers get the accept colour and the best-answer
            // badge, and the rest get color_c1. Under every other status, all rows use the accept
            // colour and the badge is left untouched.
            if (questionAskEntity.status == 2) {
                if (item.accept) {
                    container.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.ask_answer_accept_color))
                        ?.into(container)
                    holder.getView<ImageView>(R.id.bestAnswer).visibility = View.VISIBLE
                } else {
                    container.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.color_c1))
                        ?.into(container)
                    holder.getView<ImageView>(R.id.bestAnswer).visibility = View.GONE
                }
            } else {
                container.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.ask_answer_accept_color))
                    ?.into(container)
            }
            // A new variable is created on every bind, so a rebind such as notifyDataSetChanged
            // resets this row's debounce.
            var itemLastClick = 0L
            holder.itemView.setOnClickListener {
                // ignore repeated clicks within 500 ms
                val interval = System.currentTimeMillis() - itemLastClick
                itemLastClick = System.currentTimeMillis()
                if (interval < 500) return@setOnClickListener
                // Under status 3 a tap does nothing beyond the debounce bookkeeping.
                if (questionAskEntity.status != 3) {
                    // The row is marked before the dialog opens, so the choice shows behind it.
                    // The close button clears the mark again.
                    selectedAnswerId = item.id
                    notifyDataSetChanged()
                    AnyLayer.dialog(this@LookAskQuestionAnswerActivity)
                        .contentView(R.layout.dialog_simple_hint_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER)
                        .bindData { layer ->
                            layer.getView<TextView>(R.id.hint1).text = "您确定选择本条解答为最佳\n答案吗？"
                            // The second hint line is cleared, leaving only the question text in
                            // the dialog.
                            layer.getView<TextView>(R.id.hint2).text = ""
                            layer.getView<ShapeTextView>(R.id.button).let {
                                it.text = "确认"
                                it.setOnClickListener {
                                    // The accept request runs in the view model scope, and the
                                    // dialog is dismissed right away without waiting for the
                                    // result.
                                    viewModel.viewModelScope.launch(requestFailed) {
                                        val entity = ApiServiceClient.apiService.acceptAskAnswer(item.id)
                                        toast(entity.message)
                                        // Reloads whatever code the response carries, so the rows
                                        // redraw from the server's current status.
                                        init()
                                    }
                                    layer.dismiss()
                                }
                            }
                        }
                        .onClick(object : Layer.OnClickListener {
                            override fun onClick(layer: Layer, v: View) {
                                // Cancelling resets the mark to the "none" value and rebinds every
                                // row so the selected icon disappears.
                                selectedAnswerId=-1
                                notifyDataSetChanged()
                                layer.dismiss()
                            }

                        }, R.id.close)
                        .show()
                }
            }
        }

    }
}
