/*
 * Runs one question set on screen: a pager of question pages, a sliding answer card, answer and
 * memorize tabs, and an optional exam timer. State is shared through Question's fields rather than
 * through this instance: dataBeans, answerCardList and the positions are reset in onCreate and
 * then read by the adapters, the fragments and the listener classes. A normal run goes onCreate →
 * getData → a viewModel request → initQuestion, which hands the data to QuestionInitTask. A review
 * run instead goes onCreate → parsingQuestion with a list passed in the intent. Pages report each
 * answer back through modifyQuestion, which updates the question, its card entry and the counters,
 * sends the answer to the viewModel and may move the pager on.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.getTimer
import com.valtabex.android.common.loading
import com.valtabex.android.common.loge
import com.valtabex.android.common.localCache
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.setSafeListener
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.common.utils.SystemBarHelper
import com.valtabex.android.common.widget.CircleTextView
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.SimpleDialogDataBinder
import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.api.AnswerCardMainEntity
import com.valtabex.android.haotiku.api.BaseThreeResultEntity
import com.valtabex.android.haotiku.api.NameEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.my.earnings.MyEarningsActivity
import com.valtabex.android.haotiku.ui.test.TestResultActivity
import com.valtabex.android.haotiku.ui.test.answer.AskQuestionsActivity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.valtabex.android.haotiku.ui.test.question.view.SlidingUpPanelLayout
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zzhoujay.richtext.RichText
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoAsyncContext
import kotlinx.android.synthetic.main.activity_question.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Implements QuestionFragment.OnModifyQuestionListener, so every answer given on a page comes back
 * through modifyQuestion. The counters, the card colours and the end-of-set handling all start
 * from that method.
 */
@Suppress("FunctionName")
class QuestionActivity : AppCompatActivity(), QuestionFragment.OnModifyQuestionListener {
    /**
     * Tab titles: index 0 is answer mode and index 1 is memorize mode. The selected index is
     * written to App.QUESTION_MODEL and passed to modeListener.
     */
    private val mTitles = arrayOf("答题模式", "背题模式")

    /**
     * Shared by the grid in the sliding panel and by AnswerItemClickListener. It is refreshed on
     * each panel state change, so card colours catch up with answers given while the panel was
     * closed.
     */
    internal val answerCardAdapter: AnswerAdapter by lazy { AnswerAdapter() }

    /**
     * 仅考试的时候使用
     */
    private var currentTime = 0

    /**
     * Created and registered with Constant.WECHAT_APP_ID in onCreate. It is internal so that other
     * classes in the module can reach it through the activity.
     */
    internal var iwxapi: IWXAPI? = null

    /**
     * The translucent check and the orientation fix run before setTheme and super.onCreate. That
     * way the requested orientation is already cleared when the platform checks it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //这一步是为了修复8.0系统透明主题崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both helpers use reflection and catch every exception. If either fails, the fix is
            // skipped, or it returns false, and creation carries on.
            if (isTranslucentOrFloating(this)) fixOrientation(this)
        }
        // The loading dialog stays up until initQuestion or parsingQuestion turns it off. A source
        // that starts no request leaves it showing.
        loading(this, true, "获取题目中...")
        // Every shared Question field is reset first. Without this, the tab listener, the panel
        // callback and the adapters could index lists or positions left over from an earlier set.
        Question.IS_TEST_WRITE_MODEL = false
        Question.isTest = false
        Question.answerCardList = mutableListOf()
        Question.dataBeans = mutableListOf()
        Question.sourceId = 0
        Question.source = 0
        Question.prePosition = 0
        Question.curPosition = 0
        Question.prePosition2 = 0
        Question.curPosition2 = 0
        Question.timeStr = ""

        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        // Write mode is turned on only after the reset. App.QUESTION_MODEL = 0 matches the
        // answer-mode tab index used in onTabSelect.
        Question.IS_TEST_WRITE_MODEL = true
        App.QUESTION_MODEL = 0
        RichText.initCacheDir(this)
        // Missing extras fall back to false or 0. A SOURCE of 0 matches no branch in getData, so
        // nothing is requested.
        Question.isTest = intent.getBooleanExtra(TEST, false)
        isParsing = intent.getBooleanExtra("isParsing", false)
        Question.sourceId = intent.getIntExtra(SOURCE_ID, 0)
        Question.source = intent.getIntExtra(SOURCE, 0)
        // The check keeps a second register call from being made for the same instance. onDestroy
        // performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        SystemBarHelper.immersiveStatusBar(this, 0f)
        SystemBarHelper.setHeightAndPadding(this, toolbar)
        //状态栏图标和字设为黑色
        SystemBarHelper.setStatusBarDarkMode(this)

        tabLayout.setTabData(mTitles)

        initSlidingUpPanel()

        initRecyclerView()

        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        iwxapi!!.registerApp(Constant.WECHAT_APP_ID)

        //返回
        back_layout.setSafeListener {
            onBackPressed()
        }

        // The hint appears while App.IS_SHOW_COLLECTION is false. It is not changed here. Tapping
        // the container view closes the dialog.
        if (!App.IS_SHOW_COLLECTION){
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_collection_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER) // 中心显示
                .onVisibleChangeListener(AnswerSheetHintListener(this))
                .bindData(SimpleDialogDataBinder)
                .onClickToDismiss(
                    com.zaaach.citypicker.R.id.container
                )
                .show()
        }

        // In review mode the timer shows the passed "time" string as fixed text, and the tabs and
        // counters are hidden. The "list" extra is cast to MutableList<QuestionEntity> with no
        // check. Panel touch is turned off, and getData is never called.
        if (isParsing){
            timerLayout.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            countLayout.visibility = View.GONE
            timer.text = intent.getStringExtra("time")
            parsingQuestion(intent.getSerializableExtra("list") as MutableList<QuestionEntity>)
            sliding_layout.setTouchEnabled(false)
        }else{
            // Exam mode: the countdown is started with 2 * 60 * 60 = 7200. Each emission adds 1 to
            // currentTime, so the timer shows elapsed emissions, not the remaining value. For
            // example, after 90 emissions it formats 90. The Disposable goes into
            // compositeDisposable so that onDestroy can stop it.
            if (Question.isTest) {
                timerLayout.visibility = View.VISIBLE
                tabLayout.visibility = View.GONE
                countLayout.visibility = View.GONE
                compositeDisposable.add(
                    RxTimeHelper
                        .countdown(2 * 60 * 60)
                        .subscribe(
                            Consumer {
                                loge("考试计时")
                                currentTime += 1
                                timer.text = getTimer(currentTime)
                                // An emitted value of 0 ends the exam. finish() does not stop the
                                // following lines: the disposables are cleared so no more ticks
                                // arrive, and then the report opens with the id, source, all
                                // dataBeans and the elapsed time text.
                                if (it != null && it == 0){
                                    finish()
                                    compositeDisposable.clear()
                                    startActivity<QuestionReport2Activity>("id" to intent.getIntExtra(SOURCE_ID, 0),"source" to intent.getIntExtra(SOURCE, 0),"data" to Question.dataBeans,"time" to timer.text.toString())
                                }
                            },
                            Consumer { it.printStackTrace() }
                        )
                )
            } else {
                // Practice mode shows the mode tabs and the correct and wrong counters instead of
                // the timer.
                timerLayout.visibility = View.GONE
                tabLayout.visibility = View.VISIBLE
                countLayout.visibility = View.VISIBLE
            }
            getData()
        }

        // Starts at ￥0.0. Each answer response replaces it with its data1 value.
        findViewById<TextView>(R.id.balance).text = "￥0.0"

        // Switching tabs swaps every question's userAnswer with lastAnswer. For example, a
        // question answered "A": memorize tab → lastAnswer "A", userAnswer "未解答"; answer tab →
        // userAnswer "A", lastAnswer null. The current question is handled first and the loop
        // covers the rest. dataBeans must be non-empty here, because curPosition2 is indexed
        // without a check.
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                App.QUESTION_MODEL = position
                if (position == 0) {
                    Question.dataBeans[Question.curPosition2].userAnswer =
                        Question.dataBeans[Question.curPosition2].lastAnswer
                    Question.dataBeans[Question.curPosition2].lastAnswer = null
                    // Only the subjective source lets an unanswered question offer the parsing
                    // button.
                    if (Question.dataBeans[Question.curPosition2].userAnswer == null && (intent.getIntExtra(SOURCE,0) == SOURCE_SUBJECTIVE)){
                        lookParsing.visibility = View.VISIBLE
                    }else{
                        lookParsing.visibility = View.GONE
                    }
                    for (i in Question.dataBeans.indices) {
                        if (i != Question.curPosition2) {
                            Question.dataBeans[i].userAnswer = Question.dataBeans[i].lastAnswer
                            Question.dataBeans[i].lastAnswer = null
                        }
                    }
                    // Outside exams, the note button in answer mode appears only once the current
                    // question has an answer.
                    if (!Question.isTest) writeNote.visibility =
                        if (Question.dataBeans[Question.curPosition2].userAnswer == null) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                } else {
                    lookParsing.visibility = View.GONE
                    // Memorize mode always offers the note button outside exams, because every
                    // question shows its solution there.
                    if (!Question.isTest) writeNote.visibility = View.VISIBLE
                    Question.dataBeans[Question.curPosition2].lastAnswer =
                        Question.dataBeans[Question.curPosition2].userAnswer
                    Question.dataBeans[Question.curPosition2].userAnswer = "未解答"
                    for (i in Question.dataBeans.indices)
                        if (i != Question.curPosition2) {
                            Question.dataBeans[i].lastAnswer = Question.dataBeans[i].userAnswer
                            Question.dataBeans[i].userAnswer = "未解答"
                        }
                }

                // QUESTION_REFRESH makes the pages redraw with the swapped answers. modeListener,
                // if one is set, is told the new tab index.
                postEvent(EventMessage.EventState.QUESTION_REFRESH, "")
                modeListener?.switchModel(position)
            }

            override fun onTabReselect(position: Int) {}
        })

        moneyLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity<MyEarningsActivity>()
            }
        })

        //设置
        rightLayout.setOnClickListener(TopMenuClickListener(Ref.LongRef(), this))

        //做笔记、编辑
        editLayout.setSafeListener {
            // After the note event is posted, the bottom bar goes back to the answer-sheet button.
            // This is the reverse of TEST_COMMENT_VISIBLE.
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            //延迟200毫秒弹出笔记弹窗
            editLayout.postDelayed({
                postEvent(EventMessage.EventState.MAKE_NOTE, "编辑")
            }, 200)
            editLayout.visibility = View.GONE
            answerSheet.visibility = View.VISIBLE
        }

        writeNote.setSafeListener {
            postEvent(EventMessage.EventState.MAKE_NOTE, "编辑")
        }

        //答题卡中的收藏
        collectionLayout.setSafeListener {
            // fragments is indexed by Question.curPosition, while dataBeans is indexed by
            // curPosition2 elsewhere in this class. The cast requires the current page to be a
            // QuestionFragment.
            val fragment = fragments[Question.curPosition] as QuestionFragment
            fragment.collectionOption()
        }

        lookParsing.setSafeListener {
            val fragment = fragments[Question.curPosition] as QuestionFragment
            // The user's own answer is kept in selectOption ("" when there is none). userAnswer then
            // takes the correct answer so that the fragment renders the parsing.
            Question.dataBeans[Question.curPosition2].selectOption = Question.dataBeans[Question.curPosition2].userAnswer ?: ""
            Question.dataBeans[Question.curPosition2].userAnswer = Question.dataBeans[Question.curPosition2].answer
            fragment.updateData()
        }

        // The settings come from the "question_setting" cache. When nothing is cached, the JSON of
        // QuestionSettings(true, 3, false) is used. modifyQuestion and parsingQuestion read them
        // the same way, so a change made in the settings dialog is seen on the next answer.
        val gson = Gson()
        val jsonStr =
            getLocalCache("question_setting", gson.toJson(QuestionSettings(true, 3, false)))
        val settings: QuestionSettings = gson.fromJson(
            jsonStr,
            QuestionSettings::class.java
        )
        darkly = settings.darkly
        // darklyView is shown over the content while night mode is on.
        darklyView.visibility = if (darkly) {
            View.VISIBLE
        } else {
            View.GONE
        }


        askQuestions.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Passes the current question and its index curPosition2 to the question-asking
                // screen.
                startActivity<AskQuestionsActivity>(
                    "data" to Question.dataBeans[Question.curPosition2],
                    "position" to Question.curPosition2
                )
            }

        })
    }


    /**
     * The dialog is shown at the bottom with a fade animation. SettingsDialogVisibleListener gets
     * this activity, so it can read and change darkly and call switchNightMode.
     */
    internal fun showSettingsDialog() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_question_settings_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM) // 底部显示，默认居中显示
            .contentAnimator(FadeAnimatorCreator())
            .onVisibleChangeListener(SettingsDialogVisibleListener(this))
            .show()
    }

    /**
     * 是否开启夜间模式
     */
    internal var darkly = false

    /**
     * 切换夜间模式图标
     */
    internal fun switchNightMode(dayIcon: ImageView, nightIcon: ImageView) {
        // In night mode the night icon takes the selected image and the day icon the unselected
        // one; day mode is the opposite.
        if (darkly) {
            dayIcon.setBackgroundResource(R.mipmap.ic_day_unselected)
            nightIcon.setBackgroundResource(R.mipmap.ic_night_selected)
        } else {
            dayIcon.setBackgroundResource(R.mipmap.ic_day_selected)
            nightIcon.setBackgroundResource(R.mipmap.ic_night_unselected)
        }
    }

    /**
     * Clearing the disposables stops the exam countdown. The EventBus registration is removed so
     * that no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        GSYVideoManager.releaseAllVideos()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Events are delivered on the main thread, so the views can be changed directly. States not
     * listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            // While a comment is showing, the answer-sheet button gives way to the edit button;
            // TEST_COMMENT_INVISIBLE undoes this.
            EventMessage.EventState.TEST_COMMENT_VISIBLE -> {
                answerSheet.visibility = View.GONE
                editLayout.visibility = View.VISIBLE
            }
            EventMessage.EventState.TEST_COMMENT_INVISIBLE -> {
                answerSheet.visibility = View.VISIBLE
                editLayout.visibility = View.GONE
            }
            EventMessage.EventState.SWITCH_QUESTION -> {
                //答题卡展开时先收起
                if (sliding_layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED
                    || sliding_layout.panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                }
                // The pager moves to whatever Question.curPosition holds when the event arrives.
                // It only moves after an open panel has been told to collapse.
                questionViewPager.currentItem = Question.curPosition
            }
            else -> {}
        }
    }

    private fun initRecyclerView() {
        //答题卡列表
        list.layoutManager = GridLayoutManager(this, 5)
        list.adapter = answerCardAdapter
    }

    private fun initSlidingUpPanel() {
        // The drag view is 80% of the display height; for example, 2000 px gives 1600 px.
        val display = windowManager.defaultDisplay
        val height = display.height
        val layoutParams = SlidingUpPanelLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (height * 0.8f).toInt()
        )
        dragView.layoutParams = layoutParams

        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {}

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {
                // The guard skips the refresh while no questions have loaded. For example, with an
                // empty dataBeans and curPosition2 0, no refresh is made.
                if (Question.curPosition2 < Question.dataBeans.size)
                    answerCardAdapter.notifyDataSetChanged()
            }

        })

        // Tapping the faded area outside the panel collapses it.
        sliding_layout.setFadeOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Any video started in a page is released when the screen goes to the background.
        Jzvd.releaseAllVideos()
    }

    /**
     * Back is handled in this order. First a fullscreen video consumes it. Next an expanded or
     * anchored panel is collapsed. Only after that does the screen leave.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        if (sliding_layout != null &&
            (sliding_layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED
                    || sliding_layout.panelState == SlidingUpPanelLayout.PanelState.ANCHORED)
        ) {
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            // 模拟考试
            if (intent.getIntExtra(SOURCE, 0) == SOURCE_SIMULATE) {
                // In a simulated exam, leaving before every question has a first answer asks the
                // user to exit or hand in. Otherwise the screen closes.
                if (questionNum < Question.dataBeans.size) {
                    AnyLayer.dialog(this)
                        .contentView(R.layout.dialog_simple_hint2_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER) // 中心显示
                        .bindData(
                            ExitHintDataBinder(
                                "您还未答完题",
                                "是否要退出答题界面",
                                "直接退出", "交卷", this
                            )
                        )
                        .onClick(
                            DismissClickListener,
                            R.id.close
                        )
                        .show() // 显示    弹窗
                } else {
                    finish()
                }
            } else {
                // With no answers on this screen it just closes. Otherwise the result screen gets
                // the session counts, the current question's id and a list of ids. For example, 3
                // correct and 1 wrong sends only the wrong id; 3 correct and 0 wrong sends the 3
                // correct ids.
                if (sessionWrongNum == 0 && sessionCorrectNum == 0) {
                    finish()
                } else {
                    finish()
                    val list = if (wrongIds.isEmpty()) {
                        correctIds
                    } else {
                        wrongIds
                    }
                    startActivity<TestResultActivity>(
                        "correctNum" to sessionCorrectNum,
                        "wrongNum" to sessionWrongNum,
                        "id" to Question.dataBeans[Question.curPosition2].id,
                        "ids" to list
                    )
                }
            }
        }
    }


    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setQuestionModelListener(listener: QuestionModelListener) {
        modeListener = listener
    }

    interface QuestionModelListener {
        /**
         * Has an empty default body, so an implementer only needs to override it if it reacts to
         * mode changes.
         */
        fun switchModel(modelType: Int) {}
    }

    private var modeListener: QuestionModelListener? = null

    /**
     * One page per question, in pager order. Page positions are compared with
     * Question.curPosition.
     */
    internal val fragments: MutableList<Fragment> = ArrayList()

    internal val viewModel: QuestionViewModel by lazy { QuestionViewModel() }

    /**
     * Holds the exam countdown. It is cleared in onDestroy and when an exam ends.
     */
    internal val compositeDisposable = CompositeDisposable()

    companion object {
        const val SOURCE = "source"
        const val SOURCE_ID = "source_id"
        const val TEST = "isTest"

        //1：章节练习 2：模块练习 3：知识点练习 4：主观题 5:随机抽题 6:模拟考试 7:名师押题 11:收藏夹 12:易错专练 13:讨论的题
        const val SOURCE_CHAPTER = 1
        const val SOURCE_MODULE = 2
        const val SOURCE_KNOWLEDGE = 3
        const val SOURCE_SUBJECTIVE = 4
        const val SOURCE_RANDOM = 5
        const val SOURCE_SIMULATE = 6
        const val SOURCE_TEACHER = 7
        // Codes 8 and 9 both call getGroupQuestion, with 1 and 2. Code 14 reads the "courseId" and
        // "lessonId" extras instead of SOURCE_ID.
        const val SOURCE_FEATURED = 8
        const val SOURCE_600 = 9
        const val SOURCE_IMPORTANT = 10
        const val SOURCE_COLLECTION = 11
        const val SOURCE_WRONG_TOPIC = 12
        const val SOURCE_DISCUSS = 13
        const val COURSE_QUESTION = 14

    }

    /**
     * 获取的正确题目ids
     */
    private val correctIds = ArrayList<Int>()

    /**
     * 获取的答错题目ids
     */
    private val wrongIds = ArrayList<Int>()

    /**
     * Called by a page once per answer. The position is the question's index in dataBeans, and its
     * card entry has index position + 1, so position 0 matches card 1. Each filter(...)[0] throws
     * if no card has that index.
     */
    override fun modifyQuestion(userAnswer: String, position: Int, score: Int) {
        lookParsing.visibility = View.GONE
        if (!Question.isTest) writeNote.visibility = View.VISIBLE
        val gson = Gson()
        val jsonStr =
            getLocalCache("question_setting", gson.toJson(QuestionSettings(true, 3, false)))
        val settings: QuestionSettings = gson.fromJson(
            jsonStr,
            QuestionSettings::class.java
        )
        val dataBean = Question.dataBeans[position]
        dataBean.userAnswer = userAnswer
        //修改答题卡
        val firstAnswer = Question.answerCardList.filter { it.index == position + 1 }[0].userAnswer.isNullOrBlank()
        Question.answerCardList.filter { it.index == position + 1 }.apply { this[0].userAnswer = userAnswer }
        if (!Question.isTest) {
            // Saves the last answered title per set, for example under "LAST_QUESTION12" when
            // sourceId is 12.
            localCache("LAST_QUESTION${Question.sourceId}", dataBean.title.toString())
        }
        // Types 0–2 are marked by exact match with dataBean.answer. Types 3–8 are marked by score.
        // Any other type changes no counter, but it still counts towards questionNum.
        when (dataBean.type.value) {
            0, 1, 2 -> {
                // The id sent comes from Question.curPosition2, while the scored branch uses
                // position. In the response, a data1 of 50 or more with data2 false shows the
                // reward dialog. For example, 50 and false shows it; 49 shows nothing. The balance
                // always shows data1.
                viewModel.answerQuestion(
                    intent.getIntExtra(SOURCE_ID, 0),
                    Question.dataBeans[Question.curPosition2].id,
                    intent.getIntExtra(SOURCE, 0),
                    App.IS_CLOSE,
                    userAnswer
                ) {
                    if (it.data1 >= 50 && !it.data2) {
                        showRewardDialog()
                        isShowReward = true
                    }
                    findViewById<TextView>(R.id.balance).text = "￥" + it.data1
                }
                if (userAnswer == dataBean.answer) {
                    correctNum++
                    sessionCorrectNum++
                    correctNumText.text = correctNum.toString()
                    correctIds.add(dataBean.id)
                    // Auto-advance runs only outside exams. In exams, the nextTopic call at the
                    // end of this method advances instead, so the pager never moves twice.
                    if (settings.isAutoNext && !Question.isTest) {
                        nextTopic()
                    }
                    Question.answerCardList.filter { it.index == position + 1 }.apply { this[0].isCorrect = 1 }
                } else {
                    if (!App.IS_SHOW_WRONG) {
                        // The wrong-answer hint is shown until it has been dismissed once.
                        // Dismissing it sets App.IS_SHOW_WRONG and stores "show_wrong_hint" so the
                        // choice is remembered.
                        AnyLayer.dialog(this)
                            .contentView(R.layout.dialog_wrong_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER) // 中心显示
                            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                                override fun onShow(layer: Layer) {}

                                override fun onDismiss(layer: Layer) {
                                    App.IS_SHOW_WRONG = true
                                    localCache("show_wrong_hint", true)
                                }
                            })
                            .bindData(SimpleDialogDataBinder)
                            .onClickToDismiss(com.zaaach.citypicker.R.id.container)
                            .show()
                    }
                    // wrongNum and correctNum start from the server totals in initQuestion.
                    // sessionWrongNum and sessionCorrectNum count only answers given on this
                    // screen, and they decide what onBackPressed does.
                    wrongNum++
                    sessionWrongNum++
                    wrongNumText.text = wrongNum.toString()
                    wrongIds.add(dataBean.id)
                    Question.answerCardList.filter { it.index == position + 1 }.apply { this[0].isCorrect = 0 }
                }
            }
            3, 4, 5, 6, 7, 8 -> {
                // Scored questions count as wrong below 10 and correct from 10 up. For example, 9
                // is wrong and 10 is correct.
                Question.dataBeans[position].score = score.toDouble()
                if (score < 10) {
                    wrongNum++
                    sessionWrongNum++
                    wrongIds.add(dataBean.id)
                    wrongNumText.text = wrongNum.toString()
                    Question.answerCardList.filter { it.index == position + 1 }.apply { this[0].isCorrect = 0 }
                } else {
                    correctNum++
                    sessionCorrectNum++
                    correctIds.add(dataBean.id)
                    correctNumText.text = correctNum.toString()
                    Question.answerCardList.filter { it.index == position + 1 }.apply { this[0].isCorrect = 1 }
                }
                if (settings.isAutoNext && !Question.isTest) {
                    nextTopic()
                }
                // This request is sent after any auto-advance. Its fourth argument is true only
                // for the wrong-topic source, whereas answerQuestion passes App.IS_CLOSE in that
                // place.
                viewModel.summaryAnswerQuestion(
                    intent.getIntExtra(SOURCE_ID, 0),
                    Question.dataBeans[position].id,
                    intent.getIntExtra(SOURCE, 0),
                    intent.getIntExtra(SOURCE, 0) == SOURCE_WRONG_TOPIC,
                    score,
                    userAnswer
                ) {
                    if (it.data1 >= 50 && !it.data2) {
                        showRewardDialog()
                        isShowReward = true
                    }
                    findViewById<TextView>(R.id.balance).text = "￥" + it.data1
                }
            }
        }
        // questionNum rises on the first answer to each question, so answering one again does not
        // bring it nearer to dataBeans.size.
        if (firstAnswer) questionNum++
        loge("questionNum: ${questionNum} dataBeans.size: ${Question.dataBeans.size}")
        // For example, with 20 questions, the first answer to the 20th distinct question makes
        // questionNum 20 and ends the set.
        if (questionNum == Question.dataBeans.size) {
            // In a simulated exam, finishing every question ends the exam the same way as the
            // timer reaching 0.
            if (intent.getIntExtra(SOURCE, 0) == SOURCE_SIMULATE) {
                // Same order as the timer ending: stop the countdown, close, and open the report
                // with the elapsed time text.
                compositeDisposable.clear()
                finish()
                startActivity<QuestionReport2Activity>("id" to intent.getIntExtra(SOURCE_ID, 0),"source" to intent.getIntExtra(SOURCE, 0),"data" to Question.dataBeans,"time" to timer.text.toString())
            }


            if (intent.getIntExtra(SOURCE, 0) == SOURCE_MODULE) {
                // Module practice only shows a completion dialog; the screen stays open.
                AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_simple_hint_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER) // 中心显示
                    .bindData(HintDialogDataBinder("太棒啦，本模块下的所有题已被你消灭啦~", "", "知道啦"))
                    .onClick(
                        HintDialogClickListener(),
                        R.id.close
                    )
                    .show() // 显示    弹窗

            }
        }

        if (Question.isTest) {
            // In exams every answer moves to the next page, whatever the auto-next setting says.
            nextTopic()
        }
    }

    private fun showRewardDialog() {
        // Touching outside the dialog and pressing back are both turned off, so only okButton or
        // close can dismiss it.
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_reward_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER) // 中心显示
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onClickToDismiss(R.id.okButton)
            .onClickToDismiss(R.id.close)
            .show() // 显示弹窗
    }

    private fun nextTopic() {
        // Moves one page on from the pager's current item, not from Question.curPosition.
        var index = questionViewPager.currentItem + 1
        if (index < 0) index = 0
        questionViewPager.currentItem = index
    }

    /**
     * The session counters start at 0 for each activity instance and are never loaded from the
     * server.
     */
    private var sessionCorrectNum = 0

    private var sessionWrongNum = 0

    private var correctNum = 0

    private var wrongNum = 0


    private fun getData() {
        // Every branch hands its response to initQuestion; only the request differs. Random and
        // discussion sets are fetched without an id.
        when (intent.getIntExtra(SOURCE, 0)) {
            SOURCE_CHAPTER -> {
                viewModel.getChapterQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_MODULE -> {
                viewModel.getModuleQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_KNOWLEDGE -> {
                viewModel.getKnowledgeQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_SUBJECTIVE -> {
                viewModel.getSubjectiveQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
                // Subjective sets offer the parsing button straight away, before any data arrives.
                lookParsing.visibility = View.VISIBLE
            }
            SOURCE_RANDOM -> {
                viewModel.getRandomQuestion {
                    initQuestion(it)
                }
            }
            SOURCE_SIMULATE -> {
                viewModel.getExamPaperQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_TEACHER -> {
                viewModel.getFamousQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_FEATURED -> {
                viewModel.getGroupQuestion(1) {
                    initQuestion(it)
                }
            }
            SOURCE_600 -> {
                viewModel.getGroupQuestion(2) {
                    initQuestion(it)
                }
            }
            SOURCE_IMPORTANT -> {
                viewModel.getImportantPointQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_COLLECTION -> {
                viewModel.getFavoritesQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_WRONG_TOPIC -> {
                viewModel.getIncorrectQuestion(intent.getIntExtra(SOURCE_ID, 0)) {
                    initQuestion(it)
                }
            }
            SOURCE_DISCUSS -> {
                // Discussion sets hide the mode tabs and set a fixed title instead of the set
                // name.
                tabLayout.visibility = View.GONE
                val view = findViewById<TextView>(R.id.action_bar_title)
                view.text = "讨论的题"
                viewModel.getDiscussQuestion {
                    initQuestion(it)
                }
            }
            COURSE_QUESTION -> {
                viewModel.getLessonQuestion(intent.getIntExtra("courseId",0),intent.getIntExtra("lessonId",0)) {
                    initQuestion(it)
                }
            }
        }
    }

    /**
     * data holds the questions, data1 the answer card summary and counts, and data2 the name and
     * parent name of the question set.
     */
    private fun initQuestion(it: BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) {
        // Replaces Question.dataBeans with the loaded list. The count label shows "/" and the
        // size; for example, 25 questions gives "/25". The counters show the server's correct and
        // wrong totals.
        loading(this, false)
        Question.dataBeans = it.data
        this@QuestionActivity.tv_numbers.text = "/" + Question.dataBeans.size
        correctNum = it.data1.correctNum
        correctNumText.text = correctNum.toString()
        wrongNum = it.data1.incorrectNum
        wrongNumText.text = wrongNum.toString()

        //答题卡列表
        // answerCardDetails holds one section header per question type, each with its cards in
        // answerSheet. QuestionInitTask builds the pages and the flat card list from
        // it. It runs on the UI thread: a Fragment can only be created there. -1 means no last
        // visited question, so the pager starts at page 0.
        QuestionInitTask(this, Ref.IntRef().apply { element = -1 }, it.data2, it.data1.answerCardDetails.toMutableList()).invoke(AnkoAsyncContext(WeakReference(this)))
    }

    /**
     * correctNum has not been loaded on this path, so the counter shows 0.
     */
    private fun parsingQuestion(it: MutableList<QuestionEntity>){
        loading(this, false)
        Question.dataBeans = it
        this@QuestionActivity.tv_numbers.text = "/" + Question.dataBeans.size
        correctNumText.text = correctNum.toString()
        // The pages are built as for a loaded set; a review has no answer card sections. As in
        // SingleQuestionActivity's look mode, a question left blank shows as "未作答", so a review
        // page takes no new answer.
        Question.dataBeans.filter { q -> q.userAnswer.isNullOrBlank() }.forEach { q -> q.userAnswer = "未作答" }
        QuestionInitTask(this, Ref.IntRef().apply { element = -1 }, NameEntity("答案解析", "答题报告"), mutableListOf()).invoke(AnkoAsyncContext(WeakReference(this)))

        // The settings are read off the main thread. Only the visibility change goes back to the
        // UI thread. The answer card is hidden when the card setting is off or in exam mode.
        doAsync {
            val gson = Gson()
            val jsonStr =
                getLocalCache("question_setting", gson.toJson(QuestionSettings(true, 3, false)))
            val settings: QuestionSettings = gson.fromJson(
                jsonStr,
                QuestionSettings::class.java
            )
            uiThread {
                if (!settings.isAnswerCard || Question.isTest) {
                    answerCard.visibility = View.GONE
                }
            }
        }
    }

    private var isParsing = false

    /**
     * Counts the questions answered at least once on this screen. It is compared with
     * dataBeans.size in modifyQuestion and onBackPressed.
     */
    private var questionNum = 0

    private var isShowReward = false

    /********************************************* 答题卡适配器 **********************************************************/
    inner class AnswerAdapter(
    ) : BaseSectionQuickAdapter<AnswerCardEntity, BaseViewHolder>(
        R.layout.item_answer_sheet_section_layout,
        R.layout.item_answer_sheet_layout
    ) {
        /**
         * Gives the listener classes access to the activity through the adapter.
         */
        internal val activity: QuestionActivity get() = this@QuestionActivity

        override fun convert(helper: BaseViewHolder, item: AnswerCardEntity) {
            val text = helper.getView<CircleTextView>(R.id.text)
            text.text = item.index.toString()
            // Outside exams a card shows right (1), wrong (0) or not yet marked (-1). In exams it
            // shows only whether an answer exists, so results stay hidden until the end.
            if (!Question.isTest) {
                when (item.isCorrect) {
                    1 -> {
                        drawCorrectOptions(text, item)
                    }
                    0 -> {
                        drawWrongOptions(text, item)
                    }
                    -1 -> {
                        drawGeneralOptions(text, item)
                    }
                }
            } else {
                if (Question.curPosition2 < Question.dataBeans.size) {
                    if (item.userAnswer == null || item.userAnswer?.isBlank()!!) {
                        drawGeneralOptions(text, item)
                    } else {
                        drawSelectedOptions(text, item)
                    }
                }
            }
            // A new click listener is bound on every bind, so a recycled view always holds the
            // listener for its current item.
            helper.itemView.setOnClickListener(AnswerItemClickListener(this, item))
        }

        override fun convertHeader(helper: BaseViewHolder, item: AnswerCardEntity) {
            // A submit header hides the type name and shows the parse button instead.
            if (!item.isSubmit){
                helper.setText(R.id.text, item.questionTypeName)
                helper.getView<ShapeTextView>(R.id.parse).visibility = View.GONE
            }else{
                helper.getView<ShapeTextView>(R.id.parse).visibility = View.VISIBLE
                helper.getView<ShapeTextView>(R.id.parse).setOnClickListener(AnswerHeaderClickListener(this))
            }
        }

        // 答对
        private fun drawCorrectOptions(
            text: CircleTextView,
            item: AnswerCardEntity
        ) {
            text.setBackColor(resources.getColor(R.color.correct_answer))
            // Card numbers start at 1, so the current question curPosition2 = 4 matches card 5 and
            // gets the blue ring.
            if (Question.curPosition2 == item.index - 1)
                text.setMyStrokeColor(resources.getColor(R.color.blue))
            else
                text.setMyStrokeColor(resources.getColor(R.color.correct_answer))
            text.setMyTextColor(resources.getColor(R.color.white))
        }

        // 答错
        private fun drawWrongOptions(text: CircleTextView, item: AnswerCardEntity) {
            text.setBackColor(resources.getColor(R.color.err_answer))
            if (Question.curPosition2 == item.index - 1)
                text.setMyStrokeColor(resources.getColor(R.color.blue))
            else
                text.setMyStrokeColor(resources.getColor(R.color.err_answer))
            text.setMyTextColor(resources.getColor(R.color.white))
        }

        // 默认
        private fun drawGeneralOptions(text: CircleTextView, item: AnswerCardEntity) {
            text.setBackColor(resources.getColor(R.color.white))
            if (Question.curPosition2 == item.index - 1)
                text.setMyStrokeColor(resources.getColor(R.color.blue))
            else
                text.setMyStrokeColor(resources.getColor(R.color.color_ddd))
            text.setMyTextColor(resources.getColor(R.color.color_17))
        }

        // 已做
        private fun drawSelectedOptions(text: CircleTextView, item: AnswerCardEntity) {
            text.setBackColor(resources.getColor(R.color.blue))
            // The current card takes a grey ring here, because the fill is already blue and a blue
            // ring would not show.
            if (Question.curPosition2 == item.index - 1)
                text.setMyStrokeColor(resources.getColor(R.color.color_ddd))
            else
                text.setMyStrokeColor(resources.getColor(R.color.blue))
            text.setMyTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * 修复8.0系统透明主题崩溃的问题
     */
    @SuppressLint("all")
    private fun fixOrientation(activity: Activity): Boolean {
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field.get(activity) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    @SuppressLint("PrivateApi")
    fun isTranslucentOrFloating(activity: Activity): Boolean {
        var result = false
        try {
            val styleableRes = Class.forName("com.android.internal.R\$styleable")
            val windowStyleable: Field = styleableRes.getField("Window")
            val window = windowStyleable.get(null) as IntArray
            @SuppressLint("Recycle") val ta: TypedArray = activity.obtainStyledAttributes(window)
            val m: Method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            result = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /****************************************答题卡Fragment***************************************/
    class AnswerSheetFragment() : BaseFragment() {

        private lateinit var answerSheetRecycler: RecyclerView

        private val answerSheetAdapter: AnswerSheetAdapter by lazy { AnswerSheetAdapter() }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.fragment_question, container, false)
            answerSheetRecycler = view.findViewById(R.id.recyclerView)
            answerSheetRecycler.layoutManager = GridLayoutManager(activity,5)
            answerSheetRecycler.adapter = answerSheetAdapter
            return view
        }
        override fun onResume() {
            super.onResume()
            // Each resume empties the adapter and gives it Question.answerCardList again. Answers
            // given while the fragment was hidden then appear.
            answerSheetAdapter.setNewInstance(null)
            answerSheetAdapter.setNewInstance(Question.answerCardList)
            answerSheetRecycler.adapter = answerSheetAdapter
            answerSheetAdapter.notifyDataSetChanged()
        }

        inner class AnswerSheetAdapter(
        ) : BaseSectionQuickAdapter<AnswerCardEntity, BaseViewHolder>(
            R.layout.item_answer_sheet_section_layout,
            R.layout.item_answer_sheet_layout
        ) {
            internal val fragment: AnswerSheetFragment get() = this@AnswerSheetFragment

            override fun convert(helper: BaseViewHolder, item: AnswerCardEntity) {
                val text = helper.getView<CircleTextView>(R.id.text)
                text.text = item.index.toString()
                // Starts every card from the default look. A card whose isCorrect matches no
                // branch, or any card drawn while the positions are out of range, still resets a
                // recycled view.
                drawGeneralOptions(text, item)
                if (!Question.isTest) {
                    when (item.isCorrect) {
                        1 -> {
                            drawCorrectOptions(text, item)
                        }
                        0 -> {
                            drawWrongOptions(text, item)
                        }
                        -1 -> {
                            drawGeneralOptions(text, item)
                        }
                    }
                } else {
                    if (Question.curPosition2 < Question.dataBeans.size) {
                        if (item.userAnswer == null || item.userAnswer?.isBlank()!!) {
                            drawGeneralOptions(text, item)
                        } else {
                            drawSelectedOptions(text, item)
                        }
                    }
                }
                // Card clicks go to AnswerSheetItemClickListener with the item alone, not with the
                // adapter as in AnswerAdapter.
                helper.itemView.setOnClickListener(AnswerSheetItemClickListener(item))
            }

            override fun convertHeader(helper: BaseViewHolder, item: AnswerCardEntity) {
                if (!item.isSubmit){
                    helper.setText(R.id.text, item.questionTypeName)
                    helper.getView<ShapeTextView>(R.id.parse).visibility = View.GONE
                }else{
                    // Unlike AnswerAdapter, the submit header clears its text so a recycled header
                    // does not keep an old type name.
                    helper.setText(R.id.text,"")
                    helper.getView<ShapeTextView>(R.id.parse).visibility = View.VISIBLE
                    helper.getView<ShapeTextView>(R.id.parse).setOnClickListener(AnswerSheetHeaderClickListener(this))
                }
            }

            // 答对
            private fun drawCorrectOptions(
                text: CircleTextView,
                item: AnswerCardEntity
            ) {
                text.setBackColor(resources.getColor(R.color.correct_answer))
                if (Question.curPosition2 == item.index - 1)
                    text.setMyStrokeColor(resources.getColor(R.color.blue))
                else
                    text.setMyStrokeColor(resources.getColor(R.color.correct_answer))
                text.setMyTextColor(resources.getColor(R.color.white))
            }

            // 答错
            private fun drawWrongOptions(text: CircleTextView, item: AnswerCardEntity) {
                text.setBackColor(resources.getColor(R.color.err_answer))
                if (Question.curPosition2 == item.index - 1)
                    text.setMyStrokeColor(resources.getColor(R.color.blue))
                else
                    text.setMyStrokeColor(resources.getColor(R.color.err_answer))
                text.setMyTextColor(resources.getColor(R.color.white))
            }

            // 默认
            private fun drawGeneralOptions(text: CircleTextView, item: AnswerCardEntity) {
                text.setBackColor(resources.getColor(R.color.white))
                if (Question.curPosition2 == item.index - 1)
                    text.setMyStrokeColor(resources.getColor(R.color.blue))
                else
                    text.setMyStrokeColor(resources.getColor(R.color.color_ddd))
                text.setMyTextColor(resources.getColor(R.color.color_17))
            }

            // 已做
            private fun drawSelectedOptions(text: CircleTextView, item: AnswerCardEntity) {
                text.setBackColor(resources.getColor(R.color.blue))
                // As in the activity's adapter, the current card gets a grey ring because its fill
                // is blue.
                if (Question.curPosition2 == item.index - 1)
                    text.setMyStrokeColor(resources.getColor(R.color.color_ddd))
                else
                    text.setMyStrokeColor(resources.getColor(R.color.blue))
                text.setMyTextColor(resources.getColor(R.color.white))
            }
        }

    }



}
