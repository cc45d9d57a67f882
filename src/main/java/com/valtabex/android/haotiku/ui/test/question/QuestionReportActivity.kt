/*
 * Shows the result of an exam attempt. On open it submits the answered questions passed in the
 * intent, shows the returned accuracy and scores, and lays out an answer card grouped by question
 * type. The submit runs in a coroutine on the view model's scope, and its result is stored in
 * entity; the two parsing buttons need that result before they can open QuestionActivity. The
 * answer card is flattened on a background thread into answerCardList, then handed to
 * AnswerAdapter on the UI thread.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.common.widget.CircleTextView
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ExamAnswerReqEntity
import com.valtabex.android.haotiku.api.ExamPaperRecordEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class QuestionReportActivity : BaseActivity() {

    private val answerCardAdapter: AnswerAdapter by lazy { AnswerAdapter() }
    /**
     * Set only after commitExamPaper returns, so any code that reads it must first check
     * isInitialized, as the parsing listeners do.
     */
    lateinit var entity: ExamPaperRecordEntity

    /**
     * Built straight from the factory rather than through a ViewModelProvider owner, so this is a
     * plain new instance; only its viewModelScope is used, to launch the submit request.
     */
    private val viewModel: QuestionViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(QuestionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_report)

        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            onBackPressed()
        }
        // The "data" extra must hold a serializable list of QuestionEntity, or this cast throws;
        // each question then gets its questionId copied from its id before it is submitted.
        var list = intent.getSerializableExtra("data") as MutableList<QuestionEntity>

        list.forEach {
            it.questionId = it.id
        }

        // Both int extras default to 0 when absent.
        var answerReq = ExamAnswerReqEntity(intent.getIntExtra("id",0),list,intent.getIntExtra("source",0))
        loading(true, "正在合算答案...")
        // If the request throws, the lines after commitExamPaper are skipped, so entity stays
        // uninitialized and the parsing buttons do nothing.
        viewModel.viewModelScope.launch(requestFailed) {
            entity = ApiServiceClient.apiService.commitExamPaper(answerReq.toRequestBody()).data
            loading(false)
            findViewById<TextView>(R.id.accurate).text = entity.accurate
            findViewById<TextView>(R.id.score).text = entity.score.toString()
            findViewById<TextView>(R.id.subjectiveScore).text = entity.subjectiveScore.toString()
            // For example, a section holding answers 1 and 2 adds three entries to the list: the
            // section entry, then answer 1, then answer 2.
            doAsync(){
                // Flatten sections: each header entry followed by its answers
                entity.answerCard.answerCardDetails.forEach {
                    // The header flag makes BaseSectionQuickAdapter draw this entry with the
                    // section layout and convertHeader.
                    it.isHeader = true
                    answerCardList.add(it)
                    it.answerSheet.forEach {
                        answerCardList.add(it)
                    }
                }
                uiThread {
                    answerCardAdapter.setNewInstance(answerCardList)
                }
            }

        }
        initRecyclerView()

        findViewById<LinearLayout>(R.id.reTest).setOnClickListener {
            // Opens a fresh test on the same source and id, with isTest set.
            startActivity<QuestionActivity>("source" to intent.getIntExtra("source",0),"source_id" to intent.getIntExtra("id",0), "isTest" to true)
        }
        findViewById<LinearLayout>(R.id.wrongTopicParsing).setOnClickListener {
            if (!::entity.isInitialized) return@setOnClickListener
            startActivity<QuestionActivity>("isParsing" to true, "list" to entity.incorrect, "time" to intent.getStringExtra("time"))
        }

        findViewById<LinearLayout>(R.id.allParsing).setOnClickListener {
            if (!::entity.isInitialized) return@setOnClickListener
            startActivity<QuestionActivity>("isParsing" to true, "list" to entity.allQuestion, "time" to intent.getStringExtra("time"))
        }
    }

    /**
     * Filled on the doAsync thread; it is passed to the adapter only afterwards, in uiThread.
     */
    val answerCardList = mutableListOf<AnswerCardEntity>()
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Flexbox wraps the numbered answer circles into rows instead of one column.
            layoutManager = FlexboxLayoutManager(this@QuestionReportActivity)
            adapter = answerCardAdapter
        }
    }

    /**
     * The first layout is used for header entries and the second for answer entries.
     */
    inner class AnswerAdapter: BaseSectionQuickAdapter<AnswerCardEntity, BaseViewHolder>(R.layout.item_answer_sheet_section_layout, R.layout.item_answer_sheet_layout) {
        override fun convert(helper: BaseViewHolder, item: AnswerCardEntity) {
            val text = helper.getView<CircleTextView>(R.id.text).apply {
                text = item.index.toString()
            }
            // Here 1 means correct, 0 means wrong and -1 gets neutral colors; any other value sets
            // no colors, so the view keeps the colors it already had.
            when (item.isCorrect) {
                1 -> {
                    drawCorrectOptions(text)
                }
                -1 -> {
                    drawGeneralOptions(text)
                }
                0 -> {
                    drawWrongOptions(text)
                }
            }
        }

        override fun convertHeader(helper: BaseViewHolder, item: AnswerCardEntity) {
            helper.setText(R.id.text,item.questionTypeName)
        }

        /**
         * Each draw helper sets the fill, stroke and text colors together, so a reused view takes
         * on no colors from another state.
         */
        private fun drawCorrectOptions(text: CircleTextView) {
            text.backColor = resources.getColor(R.color.correct_answer)
            text.setMyStrokeColor(resources.getColor(R.color.correct_answer))
            text.setMyTextColor(resources.getColor(R.color.white))
        }

        private fun drawWrongOptions(text: CircleTextView) {
            text.backColor = resources.getColor(R.color.err_answer)
            text.setMyStrokeColor(resources.getColor(R.color.err_answer))
            text.setMyTextColor(resources.getColor(R.color.white))

        }

        private fun drawGeneralOptions(text: CircleTextView) {
            text.backColor = resources.getColor(R.color.white)
            text.setMyStrokeColor(resources.getColor(R.color.color_ddd))
            text.setMyTextColor(resources.getColor(R.color.color_17))
        }
    }
}
