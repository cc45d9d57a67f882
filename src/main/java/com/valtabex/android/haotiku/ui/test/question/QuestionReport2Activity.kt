/*
 * Submits the answers of a finished exam to the server and shows the returned score report, with a
 * per-question answer card and links to retake the exam, review answers, or follow an ad. onCreate
 * reads the question list from the intent, builds the request and launches it on the view model's
 * scope. When the response arrives it fills the report views. It then flattens the answer card
 * into answerCardList on a background thread and hands that list to the adapter on the UI thread.
 * The entity field is set only by that response, so the review buttons do nothing until it
 * arrives.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.CircleTextView
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ExamAnswerReqEntity
import com.valtabex.android.haotiku.api.ExamPaperRecordEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class QuestionReport2Activity:BaseActionBarActivity() {

    /**
     * A QuestionViewModel is built through the factory on first use; its scope runs the submit
     * request and its getAdvertiseClick reports ad taps.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(QuestionViewModel::class.java)
    }

    /**
     * Filled once from the submit response as section headers, each followed by its answer sheet
     * entries; the adapter is given this same list.
     */
    private val answerCardList =  mutableListOf<AnswerCardEntity>()

    private lateinit var entity:ExamPaperRecordEntity

    /**
     * Entries with isHeader set are drawn with the section layout through convertHeader, and all
     * other entries with the answer cell layout through convert.
     */
    inner class AnswerAdapter : BaseSectionQuickAdapter<AnswerCardEntity, BaseViewHolder>(R.layout.item_answer_sheet_section_layout, R.layout.item_answer_sheet_layout) {

        /**
         * Values of isCorrect other than the three handled leave the cell's colours as they were.
         */
        override fun convert(helper: BaseViewHolder, item: AnswerCardEntity) {
            val circleTextView = helper.getView<CircleTextView>(R.id.text)
            circleTextView.text = item.index.toString()

            when (item.isCorrect) {
                1 -> drawCorrectOptions(circleTextView)//-1 未做 0错误 1正确
                0 -> drawWrongOptions(circleTextView)
                -1 -> drawGeneralOptions(circleTextView)
            }
        }


        override fun convertHeader(helper: BaseViewHolder, item: AnswerCardEntity) {
            helper.setText(R.id.text,item.questionTypeName)
        }

        private fun drawCorrectOptions(textView: CircleTextView) {
            textView.backColor = resources.getColor(R.color.correct_answer)
            textView.myStrokeColor = resources.getColor(R.color.correct_answer)
            textView.myTextColor = resources.getColor(R.color.white)
        }

        private fun drawWrongOptions(textView: CircleTextView) {
            textView.backColor = resources.getColor(R.color.err_answer)
            textView.myStrokeColor = resources.getColor(R.color.err_answer)
            textView.myTextColor = resources.getColor(R.color.white)
        }
        /**
         * Used for unanswered questions, so the cell shows as an outlined circle rather than a
         * filled one.
         */
        private fun drawGeneralOptions(textView: CircleTextView) {
            textView.backColor = resources.getColor(R.color.white)
            textView.myStrokeColor = resources.getColor(R.color.color_ddd)
            textView.myTextColor = resources.getColor(R.color.color_17)
        }
    }

    private val answerCardAdapter by lazy {
        AnswerAdapter()
    }

    private fun initRecyclerView() {
        // The answer card shows five question cells per row.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this,5)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = answerCardAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_report2)
        setActionBarTitle("答题报告")
        // The "data" extra must hold a serialized list of QuestionEntity; if it is missing, the
        // cast to a non-null list throws.
        var list=intent.getSerializableExtra("data")as MutableList<QuestionEntity>
        // Copies each question's id into questionId before the list is submitted.
        for (question in list){
            question.questionId=question.id
        }
        // The paper id and the source come from the intent, and each defaults to 0 when absent.
        val answer=ExamAnswerReqEntity(intent.getIntExtra("id",0),list,intent.getIntExtra("source",0))

        loading(true,"正在合算答案...")
        // Exceptions are passed to requestFailed, so the views below are filled only after a
        // successful response.
        viewModel.viewModelScope.launch(requestFailed) {
            val commitAnswer= ApiServiceClient.apiService.commitExamPaper(answer.toRequestBody())
            entity=commitAnswer.data
            loading(false)
            findViewById<TextView>(R.id.accurate).text="${entity.accurate}%"
            findViewById<TextView>(R.id.objectiveScore).text="${entity.objectiveScore}分"
            findViewById<TextView>(R.id.score).text=entity.score.toString()
            findViewById<TextView>(R.id.subjectiveScore).text="${entity.subjectiveScore}分"
            findViewById<TextView>(R.id.time).text="交卷时间: ${entity.createTime}"
            findViewById<TextView>(R.id.name).text="练习类型: ${entity.name}"
            // The ring shows score against totalScore; for example, 72 out of 150 fills 48% of the
            // ring.
            findViewById<CircularProgressBar>(R.id.progressBar).progress=entity.score.toFloat()
            findViewById<CircularProgressBar>(R.id.progressBar).progressMax=entity.totalScore.toFloat()
            // Flatten sections and their questions into one list for the answer card
            this@QuestionReport2Activity.doAsync {
                // Each section becomes a header entry followed by its sheets, so two sections of 3
                // and 2 questions give 7 entries.
                entity.answerCard.answerCardDetails.forEach {
                    it.isHeader = true
                    answerCardList.add(it)
                    it.answerSheet.forEach { sheet ->
                        answerCardList.add(sheet)
                    }
                }
                uiThread {
                    // The adapter touches views, so the list is handed over back on the UI thread.
                    answerCardAdapter.setNewInstance(answerCardList)
                }
            }
        }
        initRecyclerView()

        // Starts a new attempt in test mode with the same source and paper id that this report was
        // opened with.
        findViewById<ShapeTextView>(R.id.reTest).setOnClickListener {
            startActivity<QuestionActivity>(
                "source" to intent.getIntExtra("source",0),
                "source_id" to intent.getIntExtra("id",0),
                "isTest" to true
            )
        }

        // Opens review mode with only the questions answered wrongly, passing on the "time" extra
        // this screen received.
        findViewById<ShapeTextView>(R.id.wrongTopicParsing).setOnClickListener {
            if (!::entity.isInitialized) return@setOnClickListener
            startActivity<QuestionActivity>(
                "isParsing" to true,
                "list" to entity.incorrect,
                "time" to intent.getStringExtra("time")
            )
        }
        // Same as the wrong-answer review, but with every question in the paper.
        findViewById<TextView>(R.id.allParsing).setOnClickListener {
            if (!::entity.isInitialized) return@setOnClickListener
            startActivity<QuestionActivity>(
                "isParsing" to true,
                "list" to entity.allQuestion,
                "time" to intent.getStringExtra("time")
            )
        }

        // The ad card is shown only when a7 has at least one entry, and only its first entry is
        // used.
        if(App.advertise != null && !App.advertise!!.a7.isNullOrEmpty()){
            var url=App.advertise!!.a7[0].image
            url.loadImage(findViewById<ImageView>(R.id.adImage))
            // Ignore clicks that come within 500 ms of the previous one
            var lastClick = 0L
            findViewById<CardView>(R.id.adView).setOnClickListener {
                // The interval is measured before lastClick is updated, so even an ignored click
                // restarts the window; clicks at 0, 400 and 800 ms open the link only once.
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 500) return@setOnClickListener
                // The click is reported first, and the callback's result is not used.
                viewModel.getAdvertiseClick(App.advertise!!.a7[0].id){}
                // linkTo 1 opens the VIP page, 2 a course whose id is the ad url parsed as an Int
                // (a non-numeric url throws), and 4 a document preview; any other value only
                // reports the click.
                when(App.advertise!!.a7[0].linkTo){
                    1->{
                        startActivity<OpenVipActivity>()
                    }
                    2->{
                        startActivity<CourseDetailsActivity>("id" to ( App.advertise!!.a7[0].url.toInt() ))
                    }
                    4->{
                        startActivity<DocumentWebPreviewActivity>(
                            "path" to ( App.advertise!!.a7[0].url),
                            "title" to App.advertise!!.a7[0].title
                        )
                    }
                }
            }
        }else{
            // Without a usable ad, the card is removed from the layout.
            findViewById<CardView>(R.id.adView).visibility = View.GONE
        }
    }
}
