/*
 * Builds one question page as a flat list of row objects in items, drawn by a MultiTypeAdapter
 * through its registered delegates. onCreate reads the arguments and the font size setting,
 * onCreateView registers the delegates, and initData rebuilds items from subDataBean. In a set,
 * subDataBean is swapped for the shared bean in Question.dataBeans. Comments, asks and videos load
 * through viewModel into their own lists: asks and videos back their own inner adapters, while
 * initData copies comments into items. Answers pass through modifyQuestionListener, and EventBus
 * messages refresh the page, its font, its comments or its videos, or open a note.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.allen.library.shape.ShapeButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getFontSize
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.numToLetter
import com.valtabex.android.common.video.videoplayer.SampleCoverVideo
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionCommentEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.ui.test.answer.QuestionChooseAnswerVH
import com.valtabex.android.haotiku.ui.test.answer.QuestionChooseContentVH
import com.valtabex.android.haotiku.ui.test.question.bean.AnsweringQuestions
import com.valtabex.android.haotiku.ui.test.question.bean.CommentAd
import com.valtabex.android.haotiku.ui.test.question.bean.CommentTitle
import com.valtabex.android.haotiku.ui.test.question.bean.EmptyData
import com.valtabex.android.haotiku.ui.test.question.bean.ErrAnswerHint
import com.valtabex.android.haotiku.ui.test.question.bean.MultipleSubmit
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseContent
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionOptionEntity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.valtabex.android.haotiku.ui.test.question.bean.SummarySubmit
import com.valtabex.android.haotiku.ui.test.question.bean.SummarySubmitFinished
import com.valtabex.android.haotiku.ui.test.question.bean.TestPaperTitle
import com.valtabex.android.haotiku.ui.test.question.bean.TopicParsing
import com.valtabex.android.haotiku.ui.test.question.bean.VideoExplainMain
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import per.goweii.anylayer.AnyLayer

/**
 * One question page: the stem, the options (or the answer box of a subjective question) and, once
 * answered outside an exam, the answer, the parsing with its key points, the video explanations,
 * the questions asked about it and the comments. It is a page of QuestionActivity's pager, or the
 * only page of SingleQuestionActivity ("is_single").
 *
 * Arguments: "param1" the QuestionEntity, "param2" its page, "is_single", "isTest", "is_search",
 * "is_Discuss", "parent_name". An answer goes to modifyQuestionListener, which records it.
 */
class QuestionFragment : BaseFragment() {

    /**
     * Implemented by the host. clickAnswer calls it with the chosen option letter, this page's
     * position and a score of 0.
     */
    interface OnModifyQuestionListener {
        fun modifyQuestion(userAnswer: String, position: Int, score: Int)
    }

    /**
     * With no listener the page is read-only: clickAnswer returns at once, and the multiple-choice
     * and summary submit buttons are disabled.
     */
    private var listener: OnModifyQuestionListener? = null
    val modifyQuestionListener: OnModifyQuestionListener? get() = listener

    fun setModifyQuestionListener(l: OnModifyQuestionListener) {
        listener = l
    }

    /**
     * Set from "param1" in onCreate. Unless the page is single, initData then replaces it with the
     * bean at position in Question.dataBeans, so answers recorded there show here.
     */
    lateinit var subDataBean: QuestionEntity
    /**
     * The page index in the set. onResume publishes it as Question.curPosition, and MAKE_NOTE
     * compares it with Question.curPosition2.
     */
    var position = 0
    var isSingle = false
    var isTest = false
    /**
     * When true, onPause releases all GSYVideoManager players and resets the flag, so video stops
     * when the page is left.
     */
    var isPlay = false
    private var isSearch = false
    private var isDiscuss = false
    /**
     * A non-blank value adds the TestPaperTitle row at the top, and that row's delegate shows this
     * text.
     */
    private var parentName = ""

    val viewModel: QuestionViewModel by lazy { ViewModelInitializer() }
    /**
     * The backing list of videoAdapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    val questionVideoList: MutableList<QuestionVideoEntity> = mutableListOf()
    val mRxPermissions: RxPermissions by lazy { RxPermissions(this) }

    private val adapter = MultiTypeAdapter()
    /**
     * The same list object is handed to adapter in onCreateView, so initData only mutates it and
     * then calls notifyDataSetChanged.
     */
    private val items = ArrayList<Any>()
    /**
     * Kept apart from items so every rebuild can add the latest comments again.
     */
    private val commentList = mutableListOf<QuestionCommentEntity>()
    /**
     * The backing list of askAdapter, which getQuestionAsk refills in place.
     */
    private val askList = mutableListOf<QuestionAskEntity>()
    /** Options ticked on a multiple-choice question before it is submitted. */
    private val selected = sortedSetOf<Int>()
    /**
     * Overwritten in onCreate from the stored settings and by QUESTION_SETTING_FONT_SIZE. The
     * delegates apply it as the text size in sp.
     */
    private var fontSize = 17
    /**
     * Null before onCreateView and after onDestroyView. collectionOption and the MAKE_NOTE branch
     * return when it is null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Created once and attached to each VideoExplainMain holder that has no adapter yet.
     */
    private val videoAdapter by lazy { VideoExplainVideoAdapter() }
    private val askAdapter by lazy { AnsweringQuestionsAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and "param1" must
        // hold a QuestionEntity.
        val args = requireArguments()
        subDataBean = args.getSerializable("param1") as QuestionEntity
        position = args.getInt("param2", 0)
        isSingle = args.getBoolean("is_single", false)
        isTest = args.getBoolean("isTest", false)
        isSearch = args.getBoolean("is_search", false)
        isDiscuss = args.getBoolean("is_Discuss", false)
        parentName = args.getString("parent_name") ?: ""
        // getLocalCache is given the serialised QuestionSettings(true, 3, false) as its second
        // argument, and whatever string it returns is parsed back into QuestionSettings.
        val settings = Gson().fromJson(
            getLocalCache("question_setting", Gson().toJson(QuestionSettings(true, 3, false))),
            QuestionSettings::class.java
        )
        // Only the font size level is used here; getFontSize turns it into the value later set as
        // the text size.
        fontSize = getFontSize(settings.fontSizeLevel)
        registerEvent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_question, container, false)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        // Past the first rows the activity swaps the answer sheet button for the comment button.
        list.addOnScrollListener(QuestionListScrollListener(layoutManager))
        // There is one delegate per row class. A row object whose class is not registered here
        // cannot be shown, so a new row type needs both a class and a registration.
        adapter.register(TestPaperTitle::class.java, TestPaperTitleDelegate())
        adapter.register(QuestionChooseContent::class.java, QuestionContentDelegate())
        adapter.register(QuestionChooseAnswer::class.java, QuestionChooseAnswerDelegate())
        adapter.register(MultipleSubmit::class.java, MultipleSubmitDelegate())
        adapter.register(SummarySubmit::class.java, SummaryDelegate())
        adapter.register(SummarySubmitFinished::class.java, SummaryFinishedDelegate())
        adapter.register(ErrAnswerHint::class.java, ErrAnswerHintDelegate())
        adapter.register(TopicParsing::class.java, TopicParsingDelegate())
        adapter.register(VideoExplainMain::class.java, VideoExplainMainDelegate())
        adapter.register(AnsweringQuestions::class.java, AnsweringQuestionsDelegate())
        adapter.register(CommentTitle::class.java, CommentTitleDelegate())
        adapter.register(CommentAd::class.java, CommentAdDelegate())
        // Comments are added to items as the entities themselves, so the entity class is
        // registered directly.
        adapter.register(QuestionCommentEntity::class.java, CommentDelegate())
        adapter.register(EmptyData::class.java, EmptyDataDelegate())
        // This assigns the list object itself, so later changes to items reach the adapter after a
        // notify.
        adapter.items = items
        list.adapter = adapter
        recyclerView = list
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs first with whatever comments are held, so the page appears before the
        // three loads finish. Each load's callback refreshes its own part.
        initData()
        getQuestionComment()
        getQuestionAsk()
        getQuestionVideo()
    }

    override fun onResume() {
        super.onResume()
        // Only the shown page is resumed, so this is the page the activity's buttons act on.
        if (!isSingle) Question.curPosition = position
    }

    override fun onPause() {
        super.onPause()
        if (isPlay) {
            // Releases every player, not only this page's, before the next page takes over.
            GSYVideoManager.releaseAllVideos()
            isPlay = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment keeps no view reference after it is destroyed. The callbacks
        // test view before rebuilding.
        recyclerView = null
    }

    /**
     * A blank or null userAnswer counts as unanswered.
     */
    private val answered: Boolean get() = !subDataBean.userAnswer.isNullOrBlank()

    /**
     * A question is subjective when flagged or when its type value is 3 or more. For example, type
     * 3 with the flag false is still subjective and gets the answer box instead of options.
     */
    private val isSubjective: Boolean get() = subDataBean.subjective || subDataBean.type.value >= 3

    /**
     * Rebuilds the page from subDataBean. In a set the bean is the one in Question.dataBeans, which
     * the activity updates when an answer is recorded or the mode changes.
     */
    fun initData() {
        // A position past the end of Question.dataBeans keeps the bean from the arguments.
        if (!isSingle && position < Question.dataBeans.size) subDataBean = Question.dataBeans[position]
        // Ticks only matter before an answer, so an answered page drops them; updateData also
        // clears them for unanswered pages.
        if (answered) selected.clear()
        items.clear()
        if (parentName.isNotBlank()) items.add(TestPaperTitle())
        // The stem text is the type name in parentheses followed by the title. For example, a type
        // named T with a null title gives "(T)".
        items.add(QuestionChooseContent(subDataBean.id, subDataBean.type.name, "(${subDataBean.type.name})${subDataBean.title ?: ""}"))
        if (!isSubjective) {
            // fastjson parses the option list from content. A null content parses as "[]" and a
            // null result becomes an empty list, so both give no option rows.
            val options = JSON.parseArray(subDataBean.content ?: "[]", QuestionOptionEntity::class.java) ?: emptyList()
            for (i in options.indices) {
                // Each option row carries its index plus the user's answer string and the right
                // answer string, which the delegate compares by letter.
                items.add(QuestionChooseAnswer(subDataBean.id, i, options[i].content, subDataBean.userAnswer, subDataBean.answer ?: ""))
            }
            // Only type value 1 gets the MultipleSubmit row, and only while unanswered. Other
            // objective types are answered by a single tap.
            if (subDataBean.type.value == 1 && !answered) items.add(MultipleSubmit())
        } else if (!answered) {
            items.add(SummarySubmit())
        } else {
            // Once answered, the finished row shows selectOption when it is set, and userAnswer
            // otherwise.
            items.add(SummarySubmitFinished(subDataBean.id, subDataBean.type.name, subDataBean.title ?: "", subDataBean.score.toInt(), subDataBean.answer, subDataBean.selectOption ?: subDataBean.userAnswer))
        }
        // Answers and parsing stay hidden during an exam.
        val showParsing = answered && !isTest
        if (showParsing) {
            // The right-answer hint is only for objective questions, since subjective ones already
            // show the reference answer in SummarySubmitFinished.
            if (!isSubjective) items.add(ErrAnswerHint(subDataBean.answer ?: ""))
            items.add(TopicParsing(subDataBean))
            // The video section appears only when videoSwitch is on, and its list comes from
            // getQuestionVideo.
            if (subDataBean.videoSwitch) items.add(VideoExplainMain())
            items.add(AnsweringQuestions("大家的提问"))
        }
        // Comments show together with the parsing, or on a discussion page outside an exam even
        // before an answer.
        if (showParsing || (isDiscuss && !isTest)) {
            items.add(CommentTitle())
            // The ad row needs at least one a6 entry, and its delegate shows the first entry's
            // image.
            if (!App.advertise?.a6.isNullOrEmpty()) items.add(CommentAd())
            // An empty comment list shows a placeholder row instead.
            if (commentList.isEmpty()) items.add(EmptyData(true, "暂无评论，快来抢沙发吧"))
            else items.addAll(commentList)
        }
        // The whole list is redrawn, since rows may have been added or removed anywhere.
        adapter.notifyDataSetChanged()
    }

    /** Re-reads the question after the activity changed it (mode switch, look at the parsing). */
    fun updateData() {
        // Clearing here covers unanswered multiple-choice pages, which initData keeps ticked.
        selected.clear()
        initData()
    }

    /** Favourites or unfavourites the shown question, as the answer sheet's collect button. */
    fun collectionOption() {
        // Works only inside QuestionActivity and while the list exists; the list view is passed as
        // the clicked view.
        val act = activity as? QuestionActivity ?: return
        // A fresh Ref.LongRef is used, so no earlier tap time is shared with this call.
        CollectClickListener(Ref.LongRef(), act).onClick(recyclerView ?: return)
    }

    fun getQuestionComment() {
        // The comment list is replaced, not appended to, and the page is rebuilt only while its
        // view exists.
        viewModel.getQuestionComment(subDataBean.id) {
            commentList.clear()
            commentList.addAll(it)
            if (view != null) initData()
        }
    }

    fun getQuestionAsk() {
        viewModel.questionAsk(subDataBean.id) {
            askList.clear()
            // Only the ask list changes, so only askAdapter is notified.
            askList.addAll(it.list)
            askAdapter.notifyDataSetChanged()
        }
    }

    private fun getQuestionVideo() {
        viewModel.getQuestionVideo(subDataBean.id) {
            questionVideoList.clear()
            questionVideoList.addAll(it)
            videoAdapter.notifyDataSetChanged()
            // The main adapter is also notified so the VideoExplainMain row updates its empty
            // view.
            if (view != null) adapter.notifyDataSetChanged()
        }
    }

    /** Pay for reading an answered ask, or recharge first when the coins do not reach its price. */
    fun showBuyAskDialog(item: QuestionAskEntity) {
        // Missing login data counts as 0.0 coins. For example, 3.0 coins against an ask priced 5
        // gives the recharge binder, while exactly 5.0 coins is enough.
        val enough = (App.loginEntity?.user?.coin ?: 0.0) >= item.coin
        // The binder, not the layout, decides whether the dialog buys the ask or sends the user to
        // recharge.
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_learn_coin_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(if (enough) BuyAskPurchaseBinder(this, item) else BuyAskRechargeBinder(this, item))
            .onClickToDismiss(R.id.close)
            .show()
    }

    /**
     * Delivered on the main thread, so rows can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            // Skipped when the view is gone, since the next onViewCreated rebuilds anyway.
            EventMessage.EventState.QUESTION_REFRESH -> if (view != null) updateData()
            EventMessage.EventState.QUESTION_SETTING_FONT_SIZE -> {
                // The event carries the new size as an Int, and every row is redrawn to apply it.
                fontSize = event.`object` as Int
                adapter.notifyDataSetChanged()
            }
            // A submitted comment reloads the comment list through viewModel.
            EventMessage.EventState.COMMENT_SUBMIT -> getQuestionComment()
            EventMessage.EventState.QUESTION_VIDEO_REFRESH -> getQuestionVideo()
            EventMessage.EventState.MAKE_NOTE -> {
                // Every page alive in the pager gets the event; the shown one opens the note editor.
                val act = activity as? QuestionActivity
                // Single pages never open notes this way, and the branch returns when there is no
                // list.
                if (act != null && !isSingle && position == Question.curPosition2) {
                    NoteClickListener(Ref.LongRef(), act).onClick(recyclerView ?: return)
                }
            }
            else -> {}
        }
    }

    // ------------------------------------------------------------------ delegates

    inner class TestPaperTitleDelegate : ItemViewDelegate<TestPaperTitle, TitleVH>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            TitleVH(LayoutInflater.from(context).inflate(R.layout.item_test_paper_title_layout, parent, false))

        override fun onBindViewHolder(holder: TitleVH, item: TestPaperTitle) {
            // Shows parentName itself, because the row object carries nothing.
            holder.title.text = parentName
        }
    }

    /**
     * Used by both the test paper title rows and the empty rows, so both layouts need a view with
     * R.id.title.
     */
    class TitleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
    }

    /** The stem, drawn in the font size of the settings. */
    inner class QuestionContentDelegate : ItemViewDelegate<QuestionChooseContent, QuestionChooseContentVH>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            QuestionChooseContentVH(LayoutInflater.from(context).inflate(R.layout.item_choice_question_layout, parent, false))

        override fun onBindViewHolder(holder: QuestionChooseContentVH, item: QuestionChooseContent) {
            // The stem is HTML rendered by RichText, and its text size is set from fontSize on
            // every bind.
            RichText.from(item.content).type(RichType.html).size(Int.MIN_VALUE, Int.MIN_VALUE).into(holder.content)
            holder.content.textSize = fontSize.toFloat()
        }
    }

    /**
     * One option. Before an answer it can be tapped; after one it shows the right options in green
     * and a wrong choice in red (in an exam only the choice, in blue).
     */
    inner class QuestionChooseAnswerDelegate : ItemViewDelegate<QuestionChooseAnswer, QuestionChooseAnswerVH>() {
        /**
         * Gives the click listener classes access to the enclosing fragment.
         */
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            QuestionChooseAnswerVH(LayoutInflater.from(context).inflate(R.layout.item_choose_answer_layout, parent, false))

        override fun onBindViewHolder(holder: QuestionChooseAnswerVH, item: QuestionChooseAnswer) {
            // The same letter labels the badge and is searched for in the answer strings below.
            val letter = numToLetter(item.index)
            holder.index.text = letter
            RichText.from(item.content).type(RichType.html).size(Int.MIN_VALUE, Int.MIN_VALUE).into(holder.content)
            holder.content.textSize = fontSize.toFloat()
            val userAnswer = item.userAnswer
            // The branch order matters: ticks before an answer, then exam mode showing only the
            // choice, then right options, then a wrong choice. For example, with answer "AC" and
            // user answer "AB" outside an exam, rows lettered A and C take the third branch, B the
            // fourth and the others the last.
            when {
                userAnswer.isNullOrBlank() -> if (item.index in selected) draw(holder, R.color.blue, R.color.blue, R.color.white) else draw(holder, R.color.white, R.color.color_ddd, R.color.color_17)
                isTest -> if (userAnswer.contains(letter)) draw(holder, R.color.blue, R.color.blue, R.color.white) else draw(holder, R.color.white, R.color.color_ddd, R.color.color_17)
                item.answer.contains(letter) -> draw(holder, R.color.correct_answer, R.color.correct_answer, R.color.white)
                userAnswer.contains(letter) -> draw(holder, R.color.err_answer, R.color.err_answer, R.color.white)
                else -> draw(holder, R.color.white, R.color.color_ddd, R.color.color_17)
            }
            // Both the row and its letter badge get a listener that holds this delegate and the
            // row.
            holder.itemView.setOnClickListener(ChooseAnswerClickListener(this, item))
            holder.index.setOnClickListener(ChooseAnswerClickListener(this, item))
        }

        /**
         * Sets the badge's background, stroke and text colours from resource ids.
         */
        private fun draw(holder: QuestionChooseAnswerVH, back: Int, stroke: Int, text: Int) {
            holder.index.setBackColor(resources.getColor(back))
            holder.index.setMyStrokeColor(resources.getColor(stroke))
            holder.index.setMyTextColor(resources.getColor(text))
        }

        /**
         * A single-choice or true/false question is answered by the tap; a multiple-choice one
         * collects the ticks until its submit button.
         */
        fun clickAnswer(item: QuestionChooseAnswer) {
            // Taps do nothing once the question is answered or when no listener is set, so a
            // recorded answer cannot be changed here.
            if (answered || modifyQuestionListener == null) return
            if (subDataBean.type.value == 1) {
                // Toggles the tick: remove returns false when the index was absent, and the index
                // is then added.
                if (!selected.remove(item.index)) selected.add(item.index)
                // Redraws so the option colours and the submit button's enabled state follow the
                // ticks.
                adapter.notifyDataSetChanged()
                return
            }
            val letter = numToLetter(item.index)
            // Written to the bean before the rebuild, so answered becomes true and the parsing
            // rows appear outside exams.
            subDataBean.userAnswer = letter
            modifyQuestionListener?.modifyQuestion(letter, position, 0)
            initData()
        }
    }

    inner class MultipleSubmitDelegate : ItemViewDelegate<MultipleSubmit, MultipleSubmitVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            MultipleSubmitVH(LayoutInflater.from(context).inflate(R.layout.item_multiple_submit_layout, parent, false))

        override fun onBindViewHolder(holder: MultipleSubmitVH, item: MultipleSubmit) {
            // selected is sorted, so the answer lists letters in option order whatever order they
            // were ticked in. For example, ticks on index 2 and then index 0 join as the letter of
            // 0 followed by the letter of 2.
            val answer = selected.joinToString("") { numToLetter(it) }
            holder.submit.visibility = View.VISIBLE
            // Disabled until at least one option is ticked, and always while there is no listener.
            holder.submit.isEnabled = answer.isNotEmpty() && modifyQuestionListener != null
            // The listener keeps the answer computed at this bind. Every tick redraws the list, so
            // that answer stays current.
            holder.submit.setOnClickListener(MultipleSubmitDelegateClickListener(this, answer, holder))
        }
    }

    class MultipleSubmitVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val submit: View = itemView.findViewById(R.id.submit)
    }

    /** The answer box of a subjective question: submit, or give up as unanswered. */
    inner class SummaryDelegate : ItemViewDelegate<SummarySubmit, SummarySubmitVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            SummarySubmitVH(LayoutInflater.from(context).inflate(R.layout.item_summary_submit_layout, parent, false))

        override fun onBindViewHolder(holder: SummarySubmitVH, item: SummarySubmit) {
            // Both buttons follow the listener, so a page without one can neither submit nor give
            // up.
            val enabled = modifyQuestionListener != null
            holder.submit.isEnabled = enabled
            holder.unanswered.isEnabled = enabled
            holder.submit.setOnClickListener(SummaryDelegateSubmitClickListener(this, holder))
            holder.unanswered.setOnClickListener(SummaryDelegateUnansweredClickListener(this, holder))
        }
    }

    class SummarySubmitVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The typed answer lives in this EditText until a submit listener reads it.
         */
        val content: EditText = itemView.findViewById(R.id.content)
        val submit: View = itemView.findViewById(R.id.submit)
        val unanswered: View = itemView.findViewById(R.id.unanswered)
    }

    inner class SummaryFinishedDelegate : ItemViewDelegate<SummarySubmitFinished, SummaryFinishedVH>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            SummaryFinishedVH(LayoutInflater.from(context).inflate(R.layout.item_summary_finished_layout, parent, false))

        override fun onBindViewHolder(holder: SummaryFinishedVH, item: SummarySubmitFinished) {
            holder.userAnswer.text = "我的答案：${item.userAnswer ?: ""}"
            // In an exam only the user's own answer shows, and the reference answer is blanked and
            // hidden.
            holder.answer.text = if (isTest) "" else "参考答案：${item.answer ?: ""}"
            holder.answer.isVisible = !isTest
            holder.userAnswer.textSize = fontSize.toFloat()
            holder.answer.textSize = fontSize.toFloat()
        }
    }

    class SummaryFinishedVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userAnswer: TextView = itemView.findViewById(R.id.userAnswer)
        val answer: TextView = itemView.findViewById(R.id.answer)
    }

    /** The right answer next to the user's, with the link to report an error in the question. */
    inner class ErrAnswerHintDelegate : ItemViewDelegate<ErrAnswerHint, ErrAnswerHintVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            ErrAnswerHintVH(LayoutInflater.from(context).inflate(R.layout.item_err_answer_hint_layout, parent, false))

        override fun onBindViewHolder(holder: ErrAnswerHintVH, item: ErrAnswerHint) {
            holder.answer.text = "正确答案：${item.answer}"
            // selectOption, when set, is preferred over userAnswer, matching the finished
            // subjective row.
            val mine = subDataBean.selectOption ?: subDataBean.userAnswer ?: ""
            holder.userAnswer.text = "你的答案：$mine"
            // Coloured as right only when the shown answer equals the right answer string exactly.
            holder.userAnswer.setTextColor(resources.getColor(if (mine == item.answer) R.color.correct_answer else R.color.err_answer))
            holder.correction.setOnClickListener(ErrAnswerHintDelegateClickListener(this, holder))
        }
    }

    class ErrAnswerHintVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val answer: TextView = itemView.findViewById(R.id.answer)
        val userAnswer: TextView = itemView.findViewById(R.id.userAnswer)
        val correction: View = itemView.findViewById(R.id.correction)
    }

    /** The parsing text and the key points (考点) of the question. */
    inner class TopicParsingDelegate : ItemViewDelegate<TopicParsing, TopicParsingVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            TopicParsingVH(LayoutInflater.from(context).inflate(R.layout.item_topic_parsing_layout, parent, false))

        override fun onBindViewHolder(holder: TopicParsingVH, item: TopicParsing) {
            // A row without its own entity falls back to the page's question.
            val entity = item.entity ?: subDataBean
            RichText.from(entity.textExplain ?: "").type(RichType.html).size(Int.MIN_VALUE, Int.MIN_VALUE).into(holder.content)
            holder.content.textSize = fontSize.toFloat()
            holder.correction.setOnClickListener(TopicParsingDelegateClickListener(this, holder))
            val points = entity.kaodianN ?: mutableListOf()
            // The key point strip shows only when there are names and kaodiansId is not empty.
            holder.gistLayout.isVisible = points.isNotEmpty() && !entity.kaodiansId.isNullOrEmpty()
            // A new layout manager and GistAdapter are attached on every bind, so a recycled
            // holder shows this question's points.
            holder.gistList.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            holder.gistList.adapter = GistAdapter(points)
        }
    }

    class TopicParsingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.content)
        val correction: View = itemView.findViewById(R.id.correction)
        val gistLayout: View = itemView.findViewById(R.id.gistLayout)
        val gistList: RecyclerView = itemView.findViewById(R.id.gistList)
    }

    /** Key point names; a tap opens the key point. */
    inner class GistAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gist, list) {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.text, item)
            holder.itemView.setOnClickListener(GistAdapterClickListener(this, holder))
        }
    }

    /** The video explanations of the question, with the entry to upload one's own. */
    inner class VideoExplainMainDelegate : ItemViewDelegate<VideoExplainMain, VideoExplainMainVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            VideoExplainMainVH(LayoutInflater.from(context).inflate(R.layout.item_video_explain_main_layout, parent, false))

        override fun onBindViewHolder(holder: VideoExplainMainVH, item: VideoExplainMain) {
            // The upload entry follows the question's videoUploadSwitch.
            holder.upload.isVisible = subDataBean.videoUploadSwitch
            holder.upload.setOnClickListener(VideoExplainMainDelegateClickListener(this))
            holder.videoHint.setOnClickListener(VideoExplainMainDelegateHintClickListener(this, holder))
            // The empty view reads questionVideoList at bind time, and getQuestionVideo notifies
            // the main adapter so it is refreshed.
            holder.empty.isVisible = questionVideoList.isEmpty()
            // The shared videoAdapter is attached only once per holder.
            if (holder.videoList.adapter == null) {
                holder.videoList.layoutManager = LinearLayoutManager(holder.itemView.context)
                holder.videoList.adapter = videoAdapter
            }
        }
    }

    class VideoExplainMainVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoHint: View = itemView.findViewById(R.id.videoHint)
        val upload: View = itemView.findViewById(R.id.upload)
        val empty: View = itemView.findViewById(R.id.emptyVideo)
        val videoList: RecyclerView = itemView.findViewById(R.id.videoList)
    }

    /** One video explanation: free or bought ones play, paid ones ask for coins first. */
    inner class VideoExplainVideoAdapter : BaseQuickAdapter<QuestionVideoEntity, BaseViewHolder>(R.layout.item_video_explain_layout, questionVideoList) {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun convert(holder: BaseViewHolder, item: QuestionVideoEntity) {
            val videoPlayer = holder.getView<SampleCoverVideo>(R.id.videoPlayer)
            val hintLayout = holder.getView<RelativeLayout>(R.id.hintLayout)
            val buyTag = holder.getView<ShapeButton>(R.id.buyTag)
            val playBtn = holder.getView<ImageView>(R.id.playBtn)
            holder.setText(R.id.description, item.description)
            holder.setText(R.id.userName, item.userName)
            // A video is free when already bought or priced 0.0. For example, coin 2.0 and not
            // bought shows both the price tag and the hint cover.
            val free = item.isBuy || item.coin == 0.0
            buyTag.text = "${item.coin}学习币"
            holder.setText(R.id.hintText, "本视频需花费${item.coin}学习币")
            hintLayout.isVisible = !free
            buyTag.isVisible = !free
            // The play button shows for every item, free or not, and its tap goes to the same
            // listener as the hint cover.
            playBtn.isVisible = true
            // A new cover ImageView is made on each bind and loaded with the thumbnail.
            val cover = ImageView(context)
            cover.scaleType = ImageView.ScaleType.CENTER_CROP
            loadImage(item.thumbnail, cover)
            // The player is rebuilt on each bind with this item's url and a callback that is given
            // the views it toggles.
            GSYVideoOptionBuilder()
                .setThumbImageView(cover)
                .setUrl(item.url)
                .setVideoTitle(item.description)
                .setCacheWithPlay(false)
                .setIsTouchWiget(false)
                .setVideoAllCallBack(VideoExplainSampleCallBack(this, hintLayout, buyTag, playBtn, videoPlayer))
                .build(videoPlayer)
            videoPlayer.fullscreenButton.setOnClickListener(VideoExplainPlayClickListener(this, videoPlayer))
            // One listener serves both the play button and the hint cover, so both react the same
            // way.
            val click = VideoExplainItemClickListener(this, item, hintLayout, buyTag, playBtn, videoPlayer, holder)
            playBtn.setOnClickListener(click)
            hintLayout.setOnClickListener(click)
        }
    }

    /** "大家的提问": the asks about this question; the header opens all of them. */
    inner class AnsweringQuestionsDelegate : ItemViewDelegate<AnsweringQuestions, AnsweringQuestionsVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            AnsweringQuestionsVH(LayoutInflater.from(context).inflate(R.layout.item_answering_questions_layout, parent, false))

        override fun onBindViewHolder(holder: AnsweringQuestionsVH, item: AnsweringQuestions) {
            holder.title.text = item.content
            holder.more.setOnClickListener(AnsweringQuestionsDelegateClickListener(this))
            // askAdapter is attached once per holder and refilled by getQuestionAsk.
            if (holder.askList.adapter == null) {
                holder.askList.layoutManager = LinearLayoutManager(holder.itemView.context)
                holder.askList.adapter = askAdapter
            }
        }
    }

    class AnsweringQuestionsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val more: View = itemView.findViewById(R.id.more)
        val askList: RecyclerView = itemView.findViewById(R.id.askList)
    }

    inner class AnsweringQuestionsAdapter : BaseQuickAdapter<QuestionAskEntity, BaseViewHolder>(R.layout.item_answering_questions_item, askList) {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun convert(holder: BaseViewHolder, item: QuestionAskEntity) {
            holder.setText(R.id.content, item.content)
            // Status 1 asks are priced with a ￥ sign, and all others in 学习币.
            holder.setText(R.id.coin, if (item.status == 1) "￥${item.coin}" else "${item.coin}学习币")
            // The status text depends on status and, within it, on isAnswered for status 1 and
            // isBuy for status 2. Any other status leaves it blank.
            holder.setText(
                R.id.status, when (item.status) {
                    1 -> if (item.isAnswered) "已答过" else "我要解答"
                    2 -> if (item.isBuy) "查看" else "付费查看"
                    else -> ""
                }
            )
            holder.itemView.setOnClickListener(AnsweringQuestionsItemClickListener(this, item))
            // The whole row and its status label get separate listeners.
            holder.getView<View>(R.id.status).setOnClickListener(AnsweringQuestionsStatusClickListener(this, item))
        }
    }

    inner class CommentTitleDelegate : ItemViewDelegate<CommentTitle, CommentTitleVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            CommentTitleVH(LayoutInflater.from(context).inflate(R.layout.item_comment_title_layout, parent, false))

        override fun onBindViewHolder(holder: CommentTitleVH, item: CommentTitle) {
            holder.more.setOnClickListener(CommentTitleDelegateClickListener(this))
        }
    }

    class CommentTitleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val more: View = itemView.findViewById(R.id.more)
    }

    /** The a6 advertisement above the comments. */
    inner class CommentAdDelegate : ItemViewDelegate<CommentAd, CommentAdVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            CommentAdVH(LayoutInflater.from(context).inflate(R.layout.item_comment_ad_layout, parent, false))

        override fun onBindViewHolder(holder: CommentAdVH, item: CommentAd) {
            // Shows the first a6 entry's image; initData adds this row only when a6 is non-empty.
            loadImage(App.advertise?.a6?.firstOrNull()?.image, holder.adImage)
            holder.adImage.setOnClickListener(CommentAdDelegateClickListener(this))
        }
    }

    class CommentAdVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adImage: ImageView = itemView.findViewById(R.id.adImage)
    }

    /** One comment or own note; the like button thumbs it up. */
    inner class CommentDelegate : ItemViewDelegate<QuestionCommentEntity, CommentVH>() {
        val fragment: QuestionFragment get() = this@QuestionFragment

        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            CommentVH(LayoutInflater.from(context).inflate(R.layout.item_comment_layout, parent, false))

        override fun onBindViewHolder(holder: CommentVH, item: QuestionCommentEntity) {
            loadImage(item.userIcon, holder.head)
            // Type 2 entries are notes and get a suffix after the user name.
            holder.name.text = if (item.type == 2) "${item.userName}（笔记）" else item.userName
            holder.content.text = item.content
            holder.thumbUp.text = item.thumbUp.toString()
            // thumbUpEd picks either the liked icon or the plain icon.
            holder.likeIcon.setBackgroundResource(if (item.thumbUpEd) R.mipmap.ic_liked else R.mipmap.ic_like)
            holder.like.setOnClickListener(CommentDelegateClickListener(this, item))
        }
    }

    class CommentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val head: ImageView = itemView.findViewById(R.id.head)
        val name: TextView = itemView.findViewById(R.id.userName)
        val content: TextView = itemView.findViewById(R.id.content)
        val thumbUp: TextView = itemView.findViewById(R.id.thumbUp)
        val likeIcon: ImageView = itemView.findViewById(R.id.likeIcon)
        val like: View = itemView.findViewById(R.id.like)
    }

    inner class EmptyDataDelegate : ItemViewDelegate<EmptyData, TitleVH>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup) =
            TitleVH(LayoutInflater.from(context).inflate(R.layout.item_empty_data_layout, parent, false))

        override fun onBindViewHolder(holder: TitleVH, item: EmptyData) {
            holder.title.text = item.hint
            // When isShow is false the row's view is hidden, while the row stays in the list.
            holder.itemView.isVisible = item.isShow
        }
    }
}
