/*
 * Builds the quiz home screen from tiles, two count badges, a news marquee, a banner and three
 * lists, each filled through HomeViewModel callbacks. onViewCreated wires views, adapters and tile
 * listeners, then calls onRefresh for the first load. onRefresh fetches two agreements every time,
 * and runs init for all other sections only when Constant.IS_LOGIN is true. A LOGIN_SUCCESS event
 * also runs init. Scanned codes come back through onActivityResult, which parses the text after
 * the first "?" into a ScanEntity, checks VIP status and routes to a video or question screen.
 */
package com.valtabex.android.haotiku.ui.test

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allen.library.shape.ShapeConstraintLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.common.setSafeListener
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ArticleEntity
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.ScanEntity
import com.valtabex.android.haotiku.ui.test.article.ArticleDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gongwen.marqueen.SimpleMF
import com.gongwen.marqueen.SimpleMarqueeView
import com.gongwen.marqueen.util.OnItemClickListener
import com.google.gson.Gson
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.toast
import org.jetbrains.anko.yesButton

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import kotlin.jvm.internal.Ref

/**
 * Implementing OnRefreshListener lets a swipe on the refresh layout call onRefresh, the same
 * method onViewCreated calls for the first load.
 */
class TestFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Both badges are created in onViewCreated and updated in onResume from one getIndexCount
     * response. onResume always runs after onViewCreated, so they are set by then.
     */
    private lateinit var incorrectCountBadge: Badge
    private lateinit var favoritesCountBadge: Badge
    /**
     * Built once in onViewCreated, with R.id.close set to dismiss it. It is never shown anywhere
     * in this file.
     */
    private lateinit var videoEvaluateAnyLayer: Layer
    private lateinit var ids: ArrayList<Int>

    /**
     * Created lazily on first access, which happens in the init*Recycler calls. Later fetches call
     * setNewInstance on this same instance, so the RecyclerView keeps its adapter.
     */
    private val recommendedCourseAdapter by lazy { RecommendedCourseAdapter() }

    private val recommendedArticleAdapter by lazy { RecommendedArticleAdapter() }

    private val askAdapter by lazy { AskAdapter() }

    /**
     * Every fetch takes a callback that receives the loaded data. This fragment only reacts inside
     * those callbacks.
     */
    val viewModel by lazy { HomeViewModel() }

    // One debounce clock shared by every tile listener.
    private val lastClick = Ref.LongRef()

    /**
     * These calls run once per fragment instance, before onCreateView inflates the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxInit()
        registerEvent()
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_test_layout, container, false)

    /**
     * The recyclers get their adapters and the badges are created before the final onRefresh, so
     * data that arrives from it has somewhere to go.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRefreshLayout()
        initRecommendedCourseRecycler()
        initRecommendedArticleRecycler()
        initAskRecycler()
        // The hint shows whenever App.IS_SHOW_SIGN is false. Ticking the box writes
        // "show_sign_hint", which MainActivity reads into App.IS_SHOW_SIGN at the next start.
        // Closing it opens the area, search and scan hints in turn.
        if (!App.IS_SHOW_SIGN) {
            // Two visible-change listeners are chained on one dialog. Tapping the view with the
            // city-picker library's container id dismisses it.
            AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_sign_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onDismiss(layer: Layer) {

                    }

                    // onShow runs on each display, so the checkbox listener is reattached every
                    // time. Every toggle writes the current state straight away, so unticking
                    // stores false again.
                    override fun onShow(layer: Layer) {
                        val checkBox = layer.getView<CheckBox>(R.id.checkBox)
                        checkBox?.setOnCheckedChangeListener { _, isChecked ->
                            localCache("show_sign_hint", isChecked)
                        }
                    }
                })
                .onVisibleChangeListener(AreaHintDialogListener(this))
                .onClickToDismiss(com.zaaach.citypicker.R.id.container)
                .show()
        }
        // The true flag makes the 10f offsets dp values. The badge number starts at 0 until
        // getIndexCount answers in onResume.
        favoritesCountBadge = QBadgeView(applicationContext)
            .bindTarget(requireView().findViewById<LinearLayout>(R.id.collectionLayout))
            .setBadgeBackgroundColor(resources.getColor(R.color.red))
            .setBadgeTextColor(resources.getColor(R.color.white))
            .setGravityOffset(10f, 10f, true)
            .setBadgeNumber(0)

        incorrectCountBadge = QBadgeView(applicationContext)
            .bindTarget(requireView().findViewById<LinearLayout>(R.id.wrongTestPaperLayout))
            .setBadgeBackgroundColor(resources.getColor(R.color.red))
            .setBadgeTextColor(resources.getColor(R.color.white))
            .setGravityOffset(10f, 10f, true)
            .setBadgeNumber(0)
        // Only configured here, not shown. Tapping R.id.close dismisses it.
        videoEvaluateAnyLayer = AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_video_evaluate_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onClickToDismiss(R.id.close)
        // Each tile listener receives the shared lastClick and this fragment, so it can both check
        // the shared clock and call back into the fragment.
        requireView().findViewById<LinearLayout>(R.id.selectArea).setOnClickListener(CityPickClickListener(lastClick, this))
        // This tile uses setSafeListener instead of the shared lastClick clock.
        requireView().findViewById<ShapeConstraintLayout>(R.id.vipLayout).setSafeListener {
            startActivity(OpenVipActivity::class.java)
        }
        requireView().findViewById<FrameLayout>(R.id.searchLayout).setOnClickListener(SearchClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.vipServiceLayout).setOnClickListener(VipServiceClickListener(lastClick, this))
        requireView().findViewById<ConstraintLayout>(R.id.chapterPracticeLayout).setOnClickListener(ChapterPracticeClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.wrongTestPaperLayout).setOnClickListener(WrongTopicClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.downloadCenterLayout).setOnClickListener(DownloadClickListener(lastClick, this))
        // Discussion questions need a signed-in user. Without one, the user is sent to LoginActivity
        // instead.
        requireView().findViewById<LinearLayout>(R.id.discussLayout).setOnClickListener(DiscussQuestionClickListener(lastClick, this))
        //高分学员
        requireView().findViewById<ConstraintLayout>(R.id.topTeacherLayout).setOnClickListener(TopTeacherClickListener(lastClick, this))
        //最方便学
        requireView().findViewById<LinearLayout>(R.id.importantLayout).setOnClickListener(ImportantClickListener(lastClick, this))
        //签到
        requireView().findViewById<LinearLayout>(R.id.signLayout).setOnClickListener(SignClickListener(lastClick, this))
        //高分、押题班
        requireView().findViewById<LinearLayout>(R.id.examPaperLayout).setOnClickListener(RealTestPaperClickListener(lastClick, this))
        //收藏
        requireView().findViewById<LinearLayout>(R.id.collectionLayout).setOnClickListener(CollectionClickListener(lastClick, this))
        //本专业
        requireView().findViewById<LinearLayout>(R.id.professionalLayout).setOnClickListener(SpecialPracticeClickListener(lastClick, this))
        //考试记录
        requireView().findViewById<LinearLayout>(R.id.testRecordLayout).setOnClickListener(TestRecordClickListener(lastClick, this))
        //排行榜
        requireView().findViewById<LinearLayout>(R.id.rankListLayout).setOnClickListener(RankClickListener(lastClick, this))
        //赚取收益
        requireView().findViewById<LinearLayout>(R.id.earningsLayout).setOnClickListener(EarningsClickListener(lastClick, this))
        //文章中心
        requireView().findViewById<LinearLayout>(R.id.articleCenter).setOnClickListener(ArticleCenterClickListener(lastClick, this))
        //必做600
        requireView().findViewById<LinearLayout>(R.id.must600Layout).setOnClickListener(QuestionVipClickListener(lastClick, this))
        //随机抽选
        requireView().findViewById<LinearLayout>(R.id.randomLayout).setOnClickListener(QuestionClickListener(lastClick, this))
        //主观题
        requireView().findViewById<LinearLayout>(R.id.subjectiveLayout).setOnClickListener(SubjectiveClickListener(lastClick, this))
        //特色错题集
        requireView().findViewById<LinearLayout>(R.id.featuresWrongQuestionsLayout).setOnClickListener(FeaturedWrongQuestionsClickListener(lastClick, this))
        //专题练习
        requireView().findViewById<LinearLayout>(R.id.specialLayout).setOnClickListener(SpecialPracticeClickListener(lastClick, this))
        //更多课程
        requireView().findViewById<LinearLayout>(R.id.moreCourseLayout).setOnClickListener(MoreCourseClickListener(lastClick, this))
        // Each of the four share tiles gets its own listener class, all on the same clock.
        requireView().findViewById<LinearLayout>(R.id.wxShare).setOnClickListener(WxShareClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.wxCircleShare).setOnClickListener(WxCircleShareClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.qqShare).setOnClickListener(QqShareClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.qzoneShare).setOnClickListener(QzoneShareClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.askEveryOneCenter).setOnClickListener(AskEveryOneClickListener(lastClick, this))
        // A result from QRCodeActivity under QRCODE_REQUEST is handled in onActivityResult.
        requireView().findViewById<FrameLayout>(R.id.scanLayout).setOnClickListener(ScanClickListener(lastClick, this))
        requireView().findViewById<LinearLayout>(R.id.earningsLayout).setOnClickListener(EarningsClickListener(lastClick, this))
        // Using onRefresh for the first load also schedules the spinner reset, even though no
        // swipe happened.
        onRefresh()
    }

    /**
     * 开通VIP提示
     * @param hintStr String
     */
    fun showVipHintDialog(hintStr: String = "升级Vip, 就可以解锁新功能哦!") {
        // Neither an outside touch nor the back key cancels it, so only R.id.close or R.id.buy can
        // close it. onActivityResult calls it with a message naming a video or a question.
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_buy_vip_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onDismiss(layer: Layer) {

                }

                // The title is set on every show from hintStr, which is the default text unless
                // the caller passes its own.
                override fun onShow(layer: Layer) {
                    val titleTv = layer.getView<TextView>(R.id.title)
                    titleTv?.text = hintStr
                }
            })
            .onClickToDismiss(R.id.close)
            .onClick(object : Layer.OnClickListener {
                // The dialog is dismissed before OpenVipActivity starts, so it is not left on
                // screen when the user comes back.
                override fun onClick(layer: Layer?, v: View?) {
                    layer?.dismiss()
                    startActivity(OpenVipActivity::class.java)
                }
            }, R.id.buy)
            .show()
    }

    /**
     * 开通VIP
     */
    private fun showVipDialog() {
        // Same non-cancelable setup as showVipHintDialog, but with a fixed layout and no title
        // text set.
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_open_vip_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onClickToDismiss(R.id.close)
            .onClick(object : Layer.OnClickListener {
                override fun onClick(layer: Layer?, v: View?) {
                    layer?.dismiss()
                    startActivity(OpenVipActivity::class.java)
                }
            }, R.id.buy)
            .show()
    }

    /**
     * Runs on every return to the fragment. For example, if App.TEST_AREA_NAME is "A", the title
     * becomes "A教师招聘考试". It also reloads the badge counts and the recommended articles.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.title).text =
            App.TEST_AREA_NAME + "教师招聘考试"
        // One response carries both counts, so the two badges update together.
        viewModel.getIndexCount {
            favoritesCountBadge.setBadgeNumber(it.favoritesCount)
            incorrectCountBadge.setBadgeNumber(it.incorrectCount)
        }
        initRecommendedArticle()
    }

    /**
     * Called from onRefresh when logged in and on LOGIN_SUCCESS. Several fetches take named
     * callback objects, and their results are applied inside those objects, not here.
     */
    fun init() {
        initBanner()
        initNews()
        viewModel.getCourse {
            recommendedCourseAdapter.setNewInstance(it.toMutableList())
        }
        initRecommendedArticle()
        // The cached flag is reread on every init, defaulting to false when nothing is stored.
        App.IS_CLOSE = getLocalCache("question_close_key", false)
        viewModel.getArticleCategory(SetArticleCategoryList)
        viewModel.getDownloadCategory(SetDownloadCategoryList)
        viewModel.getAdvertise(SetAdvertise)
        viewModel.getCourseCategory(SetCourseCategoryList)
        // A null agreement keeps whatever App.WX_SHARE_URL or App.AD_URL already held.
        viewModel.getAgreement(3) { if (it != null) App.WX_SHARE_URL = it }
        viewModel.getAgreement(4) { if (it != null) App.AD_URL = it }
        viewModel.getAgreement(7, SetHelp)
        viewModel.getAgreement(8, SetWithdrawalRules)
        viewModel.getOssConfig(SetOssConfig)
        viewModel.getQuestionAsk {
            askAdapter.setNewInstance(it.toMutableList())
        }
    }

    /**
     * Shared by init and onResume. setNewInstance replaces the list rather than appending to it.
     */
    private fun initRecommendedArticle() {
        viewModel.getArticle(1, 3) {
            recommendedArticleAdapter.setNewInstance(it.toMutableList())
        }
    }

    /**
     * ThreadMode.MAIN makes the handlers run on the main thread, so they can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        when (message.state) {
            // Reloads everything that onRefresh skips when logged out.
            EventMessage.EventState.LOGIN_SUCCESS -> {
                init()
            }
            // After an answer arrives, only the ask list is reloaded, replacing its contents.
            EventMessage.EventState.ASK_ANSWER -> {//提问有人回答
                viewModel.getQuestionAsk {
                    askAdapter.setNewInstance(it.toMutableList())
                }
            }
            // Builds the title in the same format as onResume, so a new location shows without
            // waiting for the next resume.
            EventMessage.EventState.LOCATION_SUCCESS ->
                requireView().findViewById<TextView>(R.id.title).text =
                    App.TEST_AREA_NAME + "教师招聘考试"
            else -> {
            }
        }
    }

    /**
     * The same view is looked up for each call. setOnRefreshListener(this) sends swipes to
     * onRefresh.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            ?.measure(16777215, 16)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            ?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener(this)
    }

    /**
     * The user and privacy agreements are fetched whether or not the user is logged in.
     */
    override fun onRefresh() {
        viewModel.getAgreement(1, SetUserAgreement)
        viewModel.getAgreement(2, SetPrivacyAgreement)
        if (Constant.IS_LOGIN) {
            init()
        }
        // The spinner is cleared after a fixed 800 ms, not when the requests finish. A slow fetch
        // can still be loading after the spinner stops.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            it.postDelayed(
                {
                    it.isRefreshing = false
                },
                800
            )
        }
    }

    /**
     * The factory is set on the view and flipping starts before getNews answers. NewsMarquee fills
     * the factory when data arrives.
     */
    private fun initNews() {
        val marqueeView = requireView().findViewById<SimpleMarqueeView<String>>(R.id.marqueeView)
        val marqueeFactory = SimpleMF<String>(activity)
        // App.news keeps the same order as the titles, one title per entity. That is why the
        // click handler can index App.news with the marquee position.
        viewModel.getNews(1, NewsMarquee(marqueeFactory))
        marqueeView.setMarqueeFactory(marqueeFactory)
        marqueeView.startFlipping()
        marqueeView.setOnItemClickListener(object : OnItemClickListener<TextView, String> {
            // Only items whose linkTo is 4 do anything. Their url goes as "path" and their title
            // as "title" to DocumentWebPreviewActivity. Taps on any other item are ignored.
            override fun onItemClickListener(mTextView: TextView?, data: String?, position: Int) {
                if (App.news[position].linkTo == 4)
                    activity?.startActivity<DocumentWebPreviewActivity>("path" to App.news[position].url, "title" to App.news[position].title)
            }
        })
    }

    /**
     * BannerSetup receives this fragment along with the banner data.
     */
    private fun initBanner() {
        viewModel.getHomeBanner(BannerSetup(this))
    }

    /**
     * Recommended courses scroll as one horizontal row.
     */
    private fun initRecommendedCourseRecycler() {
        requireView().findViewById<RecyclerView>(R.id.recommendedCourseRecycler)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recommendedCourseRecycler).adapter =
            recommendedCourseAdapter
    }

    private fun initRecommendedArticleRecycler() {
        // With canScrollVertically false, this list never scrolls on its own and shows all its
        // rows in place.
        requireView().findViewById<RecyclerView>(R.id.articleCenterRecycler)
            .layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.articleCenterRecycler).adapter =
            recommendedArticleAdapter
        // Opens the details screen with the id of the tapped row, read from the adapter's current
        // data.
        recommendedArticleAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.startActivity<ArticleDetailsActivity>("id" to recommendedArticleAdapter.data[position].id)
        }
    }

    private fun initAskRecycler() {
        // Ask items are laid out in a horizontal row.
        requireView().findViewById<RecyclerView>(R.id.questionsRecycler)
            .layoutManager = object : LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.questionsRecycler).adapter =
            askAdapter
    }

    /**
     * A null Intent means nothing happens, whatever the codes were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            if (resultCode == Activity.RESULT_OK && requestCode == QRCodeActivity.QRCODE_REQUEST) {
                val msg = data.getStringExtra(QRCodeActivity.QRCODE_CODE)
                loge("扫码返回 -> $msg")
                // Splits on "?". For "prefix?{json}", index 1 is the JSON. With no "?", get(1)
                // throws; runCatching turns that into null, as it does a Gson parse error, and
                // both lead to the alert.
                val list = msg?.split("?")
                val scanEntity = runCatching { Gson().fromJson(list?.get(1), ScanEntity::class.java) }.getOrNull()
                // Codes without the expected prefix or a ScanEntity payload get the "cannot
                // recognize" alert.
                if (msg != null && msg.contains("https://api.quizbank.example/") && scanEntity != null) {
                    // VIP codes need App.loginEntity.user.vip to be true. A null login counts as
                    // not VIP, so the hint dialog shows: 视频 for type "video", 题 for anything else.
                    if (scanEntity.vip) {
                        if (App.loginEntity?.user?.vip == true) {
                            router(scanEntity)
                        } else {
                            showVipHintDialog("该${(if (scanEntity.type == "video") "视频" else "题")}为VIP专用, 请升级!")
                        }
                    } else {
                        router(scanEntity)
                    }
                } else {
                    activity?.alert("无法识别，请扫描星辰学堂标准二维码") {
                        yesButton {

                        }
                    }?.show()
                }
            }
        }
    }

    /**
     * "video" fetches the detail and then plays it. "question" opens SingleQuestionActivity with
     * the id converted by toInt, in scan and look mode. Any other type does nothing.
     */
    private fun router(scanEntity: ScanEntity) {

        when (scanEntity.type) {
            "video" -> {
                viewModel.getQuestionVideoDetail(scanEntity.id) {
                    playVideo(it)
                }
            }
            "question" -> activity?.startActivity<SingleQuestionActivity>(
                "id" to scanEntity.id.toInt(),
                "isScan" to true, "isLook" to true
            )
            else -> {

            }
        }
    }

    /**
     * The player receives the url, thumbnail, description as title, and id as extras.
     */
    private fun playVideo(item: QuestionVideoEntity) {
        activity?.startActivity<VideoPlayerActivity>(
            "url" to item.url, "img" to item.thumbnail,
            "title" to item.description, "id" to item.id
        )
    }

    /**
     * Declared inner so convert can reach the fragment's lastClick.
     */
    inner class RecommendedCourseAdapter :
        BaseQuickAdapter<CourseEntity, BaseViewHolder>(R.layout.item_recommend_course) {
        override fun convert(helper: BaseViewHolder, item: CourseEntity) {
            // Only the last row shows the extra view. With five courses, that is position 4 only.
            helper.getView<View>(R.id.view).visibility = if (helper.adapterPosition == data.size-1)View.VISIBLE else View.GONE
            val image = helper.getView<ImageView>(R.id.image)
            item.thumbnail.loadImage(image)
            helper.setText(R.id.text, item.title)
            // A new listener is attached on every bind, tied to that row's item and holder.
            helper.itemView.setOnClickListener(RecommendedCourseClickListener(lastClick, helper, item))
        }

    }

    inner class RecommendedArticleAdapter :
        BaseQuickAdapter<ArticleEntity, BaseViewHolder>(R.layout.item_recommend_article) {
        /**
         * The Int counts are turned into Strings first, because an Int passed to setText would be
         * read as a string resource id.
         */
        override fun convert(helper: BaseViewHolder, item: ArticleEntity) {
            helper
                .setText(R.id.title, item.title)
                .setText(R.id.updateTime, item.publishDate)
                .setText(R.id.viewCount, item.readNum.toString())
                .setText(R.id.commentCount, item.commentNum.toString())
            helper.itemView.setSafeListener {
                helper.itemView.context.startActivity<ArticleDetailsActivity>("id" to item.id)
            }
        }
    }

    inner class AskAdapter :
        BaseQuickAdapter<QuestionAskEntity, BaseViewHolder>(R.layout.item_home_answering_questions_layout) {
        /**
         * Exposes the enclosing fragment to code holding the adapter, such as the AskClickListener
         * built below with this.
         */
        val fragment = this@TestFragment

        override fun convert(helper: BaseViewHolder, item: QuestionAskEntity) {
            helper
                .setText(R.id.title, item.title)
                .setText(R.id.content, item.content)
                .setText(R.id.gold, "￥" + item.coin)
                .setText(
                    R.id.answerCount, "${item.answerNum}人已答"
                )
            // The button text depends only on isAnswered.
            helper.getView<ShapeTextView>(R.id.button)
                .text = if (item.isAnswered) "已答过" else "我要解答"
            helper.itemView.setOnClickListener(AskClickListener(this, item))
        }
    }
}
