/*
 * Shows one question, fetched by id, inside a QuestionFragment, and surrounds it with sharing,
 * commenting, notes, favorites, asking a question and display settings. onCreate reads the intent
 * flags, starts getData, and wires click handlers that do nothing until getData's coroutine
 * assigns questionEntity. The fragment reports answers back through modifyQuestion, which forwards
 * them to QuestionViewModel according to the question type and updates the balance and reward
 * state from the reply. Display settings are JSON under the "question_setting" cache key: onCreate
 * and the settings dialog read them, and the dialog writes them when it closes. EventBus messages
 * swap the bottom bar between the answer sheet and the comment entry.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.allen.library.SuperTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getFontSize
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.android.common.loading
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.common.widget.edit.EditOption
import com.valtabex.android.common.widget.edit.EditTextDialog
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.test.answer.AskQuestionsActivity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.google.gson.Gson
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xw.repo.BubbleSeekBar
import com.zzhoujay.richtext.RichText
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_single_question.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Align
import per.goweii.anylayer.Layer

/**
 * Implements QuestionFragment.OnModifyQuestionListener so the fragment can report answers. getData
 * attaches the listener only when isLook is false, so in look-only mode modifyQuestion never runs.
 */
class SingleQuestionActivity : BaseActivity(),
    QuestionFragment.OnModifyQuestionListener {
    /**
     * From the "isScan" extra. It reaches the fragment under the "is_search" argument key, not
     * through isSearch.
     */
    private var isScan = false
    /**
     * From the "isSearch" extra. Its only use is in onCreate, where it keeps the bottom bar
     * visible in look-only mode.
     */
    private var isSearch = false
    /**
     * From the "isLook" extra. When true, the fetched entity's userAnswer is overwritten before
     * display and no answer listener is attached.
     */
    var isLook = false
    /**
     * correctNum and wrongNum are local tallies. Only type-0 questions in modifyQuestion change
     * them, and they are not sent anywhere.
     */
    private var correctNum = 0
    /**
     * Night-mode flag shared by onCreate, the settings dialog, switchNightMode and the onDismiss
     * write. switchNightMode reads this field rather than a parameter, so callers set it first.
     */
    var darkly = false
    private var wrongNum = 0
    /**
     * Set once the reward dialog has been shown, so the dialog appears at most once per activity
     * instance however many later replies reach 50.
     */
    private var isShowReward = false
    lateinit var questionEntity: QuestionEntity
    /**
     * The view model is kept by this activity's ViewModelStore, so it is cleared, and its requests
     * cancelled, when the activity is destroyed for good.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(
            QuestionViewModel::class.java
        )
    }
    private val mTitles = arrayOf("答题模式", "背题模式")
    private val compositeDisposable = CompositeDisposable()

    /**
     * Intent flags are read before getData is called, so the coroutine sees the final isLook and
     * isScan values when it builds the fragment arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_question)
        wxInit()
        RichText.initCacheDir(this)
        back_layout.setOnClickListener {
            onBackPressed()
        }
        RichText.initCacheDir(this)
        registerEvent()
        setStatusBarDarkMode()
        isLook = intent.getBooleanExtra("isLook", false)
        isScan = intent.getBooleanExtra("isScan",false)
        isSearch =  intent.getBooleanExtra("isSearch",false)
        // getData starts before the handlers below exist. That is why each handler that touches
        // questionEntity first checks whether it has been initialized.
        getData()
        // Popup anchored below the toolbar with two entries, settings and share. Their click
        // listeners are bound in onShow by looking the views up from the shown layer, so they are
        // bound again each time the popup opens.
        rightLayout.setOnClickListener {
            AnyLayer.popup(toolbar)
                .contentClip(true)
                .direction(Align.Direction.VERTICAL)
                .horizontal(Align.Horizontal.CENTER)
                .vertical(Align.Vertical.BELOW)
                .inside(true)
                .contentView(R.layout.dialog_settings_layout)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createTopInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createTopOutAnim(target)
                    }
                })
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {
                        val settings = layer.getView<LinearLayout>(R.id.settings)
                        val share = layer.getView<LinearLayout>(R.id.share)
                        settings.setOnClickListener {
                            // The popup is dismissed before the settings dialog opens, so the two
                            // layers are never shown together.
                            layer.dismiss()
                            showSettingsDialog()
                        }
                        share.setOnClickListener {
                            if (!::questionEntity.isInitialized) return@setOnClickListener
                            layer.dismiss()
                            // The share link carries the logged-in user's id and the question id.
                            // With no login the ?. chain yields null, and the string template then
                            // writes the text "null" into the link.
                            val description = questionEntity.title.toString()
                            val webpageUrl = "https://api.question-bank.example/h5/questionShare.html?spreadId=${App.loginEntity?.user?.id}&id=${questionEntity.id}"
                            // Bottom share sheet with four targets. Every target handler shares
                            // and then dismisses the sheet, and the cancel view only dismisses it.
                            // The description and link were computed once, when the share entry
                            // was tapped.
                            AnyLayer.dialog(this@SingleQuestionActivity)
                                .contentView(com.valtabex.android.common.R.layout.dialog_share_layout)
                                .backgroundColorRes(com.valtabex.android.common.R.color.dialog_bg)
                                .gravity(Gravity.BOTTOM)
                                .contentAnimator(object : Layer.AnimatorCreator {
                                    override fun createInAnimator(target: View): Animator {
                                        return AnimatorHelper.createBottomInAnim(target)
                                    }

                                    override fun createOutAnimator(target: View): Animator {
                                        return AnimatorHelper.createBottomOutAnim(target)
                                    }
                                })
                                .onClick(
                                    object : Layer.OnClickListener {
                                        override fun onClick(layer: Layer, v: View) {
                                            // The two wx targets are identical except for the
                                            // final argument, which is 0 for the wxShare button
                                            // and 1 for the wxCircleShare button.
                                            shareWxMessage(
                                                this@SingleQuestionActivity,
                                                iwxapi,
                                                "这道题，你会做么",
                                                description,
                                                "https://assets.question-bank.example/216x216.png",
                                                webpageUrl,
                                                0
                                            )
                                            layer.dismiss()
                                        }
                                    },
                                    com.valtabex.android.common.R.id.wxShare
                                )
                                .onClick(
                                    object : Layer.OnClickListener {
                                        override fun onClick(layer: Layer, v: View) {
                                            shareWxMessage(
                                                this@SingleQuestionActivity,
                                                iwxapi,
                                                "这道题，你会做么",
                                                description,
                                                "https://assets.question-bank.example/216x216.png",
                                                webpageUrl,
                                                1
                                            )
                                            layer.dismiss()
                                        }
                                    },
                                    com.valtabex.android.common.R.id.wxCircleShare
                                )
                                .onClick(
                                    object : Layer.OnClickListener {
                                        override fun onClick(layer: Layer, v: View) {
                                            // QQ share through the Tencent SDK. A new Tencent
                                            // instance is created on each tap, and the listener
                                            // reports the outcome only as a toast for complete,
                                            // cancel or error.
                                            val params = Bundle()
                                            params.putString("title", "这道题，你会做么")
                                            params.putString("targetUrl", webpageUrl)
                                            params.putString("summary", description)
                                            params.putString("imageUrl", "https://assets.question-bank.example/216x216.png")
                                            params.putString("appName", "示例应用")
                                            val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this@SingleQuestionActivity)
                                            mTencent.shareToQQ(this@SingleQuestionActivity, params, object : IUiListener {
                                                override fun onComplete(p0: Any?) {
                                                    this@SingleQuestionActivity.toast("QQ分享成功")
                                                }

                                                override fun onCancel() {
                                                    this@SingleQuestionActivity.toast("QQ分享取消")
                                                }

                                                override fun onError(p0: UiError?) {
                                                    this@SingleQuestionActivity.toast("QQ分享失败")
                                                }
                                            })
                                            layer.dismiss()
                                        }
                                    },
                                    com.valtabex.android.common.R.id.qqShare
                                )
                                .onClick(
                                    object : Layer.OnClickListener {
                                        override fun onClick(layer: Layer, v: View) {
                                            // Same parameters as the qqShare handler, plus the
                                            // integer "cflag" set to 1. That extra is the only
                                            // difference between the two QQ targets.
                                            val params = Bundle()
                                            params.putString("title", "这道题，你会做么")
                                            params.putString("targetUrl", webpageUrl)
                                            params.putString("summary", description)
                                            params.putString("imageUrl", "https://assets.question-bank.example/216x216.png")
                                            params.putString("appName", "示例应用")
                                            params.putInt("cflag", 1)
                                            val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this@SingleQuestionActivity)
                                            mTencent.shareToQQ(this@SingleQuestionActivity, params, object : IUiListener {
                                                override fun onComplete(p0: Any?) {
                                                    this@SingleQuestionActivity.toast("QQ分享成功")
                                                }

                                                override fun onCancel() {
                                                    this@SingleQuestionActivity.toast("QQ分享取消")
                                                }

                                                override fun onError(p0: UiError?) {
                                                    this@SingleQuestionActivity.toast("QQ分享失败")
                                                }
                                            })
                                            layer.dismiss()
                                        }
                                    },
                                    com.valtabex.android.common.R.id.qzoneShare
                                )
                                .onClickToDismiss(com.valtabex.android.common.R.id.cancel)
                                .show()
                        }
                    }

                    override fun onDismiss(layer: Layer) {
                    }
                })
                .show()
        }

        // editLayout becomes visible only when a TEST_COMMENT_VISIBLE event arrives, so comments
        // can be entered only in that state.
        editLayout.setOnClickListener {
            if (!::questionEntity.isInitialized) return@setOnClickListener
            EditTextDialog.getInstance()
                .initView(this)
                .setButtonClickListener(object : EditTextDialog.ButtonClickListener {
                    override fun submitClick(content: String) {
                        // Comments pass 0 as the third argument and notes pass 2. Both post
                        // COMMENT_SUBMIT with an empty payload after the reply.
                        viewModel.submitComment(content, questionEntity.id,0){
                            toast(it.message)
                            postEvent( EventMessage.EventState.COMMENT_SUBMIT,"")
                        }
                    }
                }).showDialog()
        }
        // No initialization check here. The only line in this activity that makes writeNote
        // visible is in modifyQuestion, which the fragment reaches only after getData has assigned
        // questionEntity.
        writeNote.setOnClickListener {
            EditTextDialog.getInstance()
                .initView(this,EditOption(1,"请填写笔记","提交笔记"))
                .setButtonClickListener(object : EditTextDialog.ButtonClickListener {
                    override fun submitClick(content: String) {
                        viewModel.submitComment(content, questionEntity.id,2){
                            toast(it.message)
                            postEvent( EventMessage.EventState.COMMENT_SUBMIT,"")
                        }
                    }
                }).showDialog()
        }
        collectionLayout.setOnClickListener {
            if (!::questionEntity.isInitialized) return@setOnClickListener
            loading(this@SingleQuestionActivity, true)
            // The flag and icon flip before the request returns, and loading is cleared only
            // inside the callback, or by requestFailed when the request fails.
            if (questionEntity.collect) {
                // Example: a question with collect true flips to false, shows the not-collected
                // icon and calls removeFavorites. A second tap sees false and takes the
                // favoritesQuestion branch.
                questionEntity.collect = false
                collectionIcon.setBackgroundResource(R.mipmap.ic_not_collectoin)
                viewModel.removeFavorites(questionEntity.id) {
                    toast(it)
                    loading(this@SingleQuestionActivity, false)
                }
            } else {
                questionEntity.collect = true
                collectionIcon.setBackgroundResource(R.mipmap.ic_collectioned)
                viewModel.favoritesQuestion(questionEntity.id) {
                    toast(it)
                    loading(this@SingleQuestionActivity, false)
                }
            }
        }
        // Same cache read and defaults as the settings dialog. Only darkly is used here, to show
        // or hide the darklyView overlay before any dialog opens.
        darkly = Gson().fromJson<QuestionSettings>(getLocalCache(this,"question_setting",Gson().toJson(QuestionSettings(true,3,false))),QuestionSettings::class.java).darkly
        darklyView.visibility = if(darkly) View.VISIBLE else View.GONE
        // The bottom bar is hidden only when the activity is look-only and not opened from search.
        // For example, isLook true with isSearch false hides it, while isLook true with isSearch
        // true keeps it.
        if(!isSearch&&isLook){
            bottomLayout.visibility = View.GONE
        }
        askQuestions.setOnClickListener {
            if (!::questionEntity.isInitialized) return@setOnClickListener
            // The whole entity is passed as the "data" extra. It is Serializable, as the fragment
            // bundle in getData also relies on.
            startActivity<AskQuestionsActivity>("data" to questionEntity)
        }
    }

    /**
     * Bottom-sheet settings dialog. onShow applies the cached values to the switch, the seek bar
     * and the day/night icons. Font size takes effect live through posted events, and the darkly
     * overlay changes immediately. All three values are saved only in onDismiss.
     */
    fun showSettingsDialog() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_question_settings_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    // With nothing cached, the defaults are auto-next on, font level 3 and day
                    // mode. The argument order is (isAutoNext, fontSizeLevel, darkly), matching
                    // the write in onDismiss and the default in onCreate.
                    val settings =  Gson().fromJson<QuestionSettings>(getLocalCache(this@SingleQuestionActivity,"question_setting",Gson().toJson(QuestionSettings(true,3,false))),QuestionSettings::class.java)
                    val seekBar =
                        layer.getView<BubbleSeekBar>(R.id.seekBar)
                    // The listener is attached before the stored level is applied. Every
                    // progress change, user-driven or not, posts a font-size event through
                    // getFontSize.
                    seekBar.onProgressChangedListener =
                        object : BubbleSeekBar.OnProgressChangedListener {
                            override fun onProgressChanged(
                                bubbleSeekBar: BubbleSeekBar?,
                                progress: Int,
                                progressFloat: Float,
                                fromUser: Boolean
                            ) {
                                postEvent(
                                    EventMessage.EventState.QUESTION_SETTING_FONT_SIZE,
                                    getFontSize(progress)
                                )
                            }

                            override fun getProgressOnActionUp(
                                bubbleSeekBar: BubbleSeekBar?,
                                progress: Int,
                                progressFloat: Float
                            ) {

                            }

                            override fun getProgressOnFinally(
                                bubbleSeekBar: BubbleSeekBar?,
                                progress: Int,
                                progressFloat: Float,
                                fromUser: Boolean
                            ) {

                            }
                        }
                    layer.getView<SuperTextView>(R.id.questionSetting)
                        .setSwitchIsChecked(settings.isAutoNext)
                    seekBar.setProgress(settings.fontSizeLevel.toFloat())
                    val nightIcon = layer.getView<ImageView>(R.id.nightIcon)
                    val dayIcon = layer.getView<ImageView>(R.id.dayIcon)
                    val nightMode =
                        layer.getView<LinearLayout>(R.id.nightMode)
                    val dayMode =
                        layer.getView<LinearLayout>(R.id.dayMode)
                    // The cached value overwrites the in-memory darkly flag before the icons are
                    // drawn, so the dialog always opens showing what was last saved.
                    darkly = settings.darkly
                    switchNightMode(dayIcon, nightIcon)
                    nightMode.setOnClickListener {
                        darkly = true
                        switchNightMode(dayIcon, nightIcon)
                        // The overlay changes at once, but the choice is saved only when the
                        // dialog is dismissed.
                        findViewById<View>(R.id.darklyView).visibility = View.VISIBLE
                    }
                    dayMode.setOnClickListener {
                        darkly = false
                        switchNightMode(dayIcon, nightIcon)
                        findViewById<View>(R.id.darklyView).visibility = View.GONE
                    }
                }

                override fun onDismiss(layer: Layer) {
                    // Builds QuestionSettings from the widgets' current state and the darkly
                    // field. Example: switch off, seek bar at 4 and night selected produce
                    // QuestionSettings(false, 4, true) under "question_setting".
                    localCache(this@SingleQuestionActivity,"question_setting",Gson().toJson(QuestionSettings(layer.getView<SuperTextView>(R.id.questionSetting).switchIsChecked,layer.getView<BubbleSeekBar>(R.id.seekBar).progress,darkly)))
                }
            })
            .show()
    }

    /**
     * Modal reward dialog. Outside touches and the back key do not close it; only okButton or
     * close dismiss it.
     */
    private fun showRewardDialog() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_reward_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onClickToDismiss(R.id.okButton)
            .onClickToDismiss(R.id.close)
            .show()
    }
    /**
     * Called by the fragment after an answer. Type 0 goes through answerQuestion, and types 3 to 8
     * go through summaryAnswerQuestion with the score. Any other type value sends nothing, but
     * writeNote is still revealed.
     */
    override fun modifyQuestion(userAnswer: String,position:Int,score:Int) {
        writeNote.visibility = View.VISIBLE
        when (questionEntity.type.value) {
            0 -> {
                val paperId = intent.getIntExtra("source_id", 0)
                // source_id and source default to 0 when absent. App.IS_CLOSE is read at the
                // moment of the call.
                viewModel.answerQuestion(paperId, questionEntity.id, intent.getIntExtra("source",0),App.IS_CLOSE,userAnswer) {
                    // The balance text shows data1 from every reply, while the reward dialog
                    // appears only on the first reply with data1 at 50 or more. For example,
                    // replies of 30, 55 and 60 show the dialog once, at 55.
                    if (it.data1 >= 50 && !isShowReward) {
                        showRewardDialog()
                        isShowReward = true
                    }
                    balance.text = "￥${it.data1}"
                }
                // The tallies change right away from an exact string comparison with the stored
                // answer, whatever the request's outcome.
                if (userAnswer == questionEntity.answer) {
                    correctNum++
                    correctNumText.text = correctNum.toString()
                } else {
                    wrongNum++
                    wrongNumText.text = wrongNum.toString()
                }
            }
            3, 4, 5, 6, 7, 8 ->{
                val paperId = intent.getIntExtra("source_id", 0)
                // The fourth argument is true only for the wrong-topics source. source_id and
                // source both default to 0 when absent.
                viewModel.summaryAnswerQuestion(paperId,questionEntity.id,intent.getIntExtra("source", 0), intent.getIntExtra("source", 0)==QuestionActivity.SOURCE_WRONG_TOPIC,score,userAnswer) {
                    if (it.data1 >= 50 && !isShowReward) {
                        showRewardDialog()
                        isShowReward = true
                    }
                    balance.text = "￥${it.data1}"
                }
            }
        }

    }
    /**
     * questionEntity is lateinit and assigned only inside this coroutine. The click handlers set
     * up in onCreate read it, so they do nothing until the detail arrives. An absent "id" extra
     * requests id 0.
     */
    private fun getData() {
        val id = intent.getIntExtra("id", 0)
        // The coroutine runs in viewModelScope with requestFailed as its exception handler. If the
        // fetch throws, execution ends in that handler and no fragment is added. viewModelScope
        // dispatches on the main thread, so the fragment transaction below runs there.
        viewModel.viewModelScope.launch(requestFailed) {
            questionEntity = ApiServiceClient.apiService.getQuestionDetail(id).data
            // In look-only mode the fetched userAnswer is replaced with a fixed placeholder before
            // the fragment receives the entity.
            if (isLook) {
                questionEntity.userAnswer = "未作答"
            }
            val ft = supportFragmentManager.beginTransaction()
            val fragment = QuestionFragment()
            val bundle = Bundle()
            bundle.putSerializable("param1", questionEntity)
            bundle.putInt("param2", 0)
            bundle.putBoolean("is_single", true)
            // The fragment's "is_search" flag carries isScan. isSearch is used only for the bottom
            // bar in onCreate.
            bundle.putBoolean("is_search", isScan)
            // The discussion flag is true only for the discussion source.
            bundle.putBoolean("is_Discuss",intent.getIntExtra("source",0)==QuestionActivity.SOURCE_DISCUSS)

            fragment.arguments = bundle
            // Without this listener, answers in look-only mode never reach modifyQuestion, so no
            // answer requests, tallies or reward checks happen.
            if(!isLook){
                fragment.setModifyQuestionListener(this@SingleQuestionActivity)
            }
            ft.replace(
                com.zaaach.citypicker.R.id.container,
                fragment
            )
            ft.commit()
        }

    }

    /**
     * Shows the selected variant of the night icon when darkly is true and of the day icon
     * otherwise; the other icon gets its unselected image.
     */
    fun switchNightMode(dayIcon: ImageView, nightIcon: ImageView) {
        if (darkly) {
            dayIcon.setBackgroundResource(R.mipmap.ic_day_unselected)
            nightIcon.setBackgroundResource(R.mipmap.ic_night_selected)
        } else {
            dayIcon.setBackgroundResource(R.mipmap.ic_day_selected)
            nightIcon.setBackgroundResource(R.mipmap.ic_night_unselected)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The disposable container is cleared after the base class has run its own teardown.
        compositeDisposable.clear()
    }
    /**
     * Handled on the main thread. TEST_COMMENT_VISIBLE replaces the answer sheet with the comment
     * entry, and TEST_COMMENT_INVISIBLE reverses that. Every other state falls into the empty
     * branch, including the COMMENT_SUBMIT and font-size events this activity posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.TEST_COMMENT_VISIBLE->{
                answerSheet.visibility = View.GONE
                editLayout.visibility = View.VISIBLE

            }
            EventMessage.EventState.TEST_COMMENT_INVISIBLE->{
                answerSheet.visibility = View.VISIBLE
                editLayout.visibility = View.GONE
            }
            else -> {}
        }
    }
}
