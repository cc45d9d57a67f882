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

/**
 * Home tab. Event-bus registration happens in onCreate, and onViewCreated ends with onRefresh().
 * On every resume the title, the two count badges and the recommended articles are reloaded.
 */
class TestFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var incorrectCountBadge: Badge
    private lateinit var favoritesCountBadge: Badge
    private lateinit var videoEvaluateAnyLayer: Layer
    private lateinit var ids: ArrayList<Int>

    private val recommendedCourseAdapter by lazy { RecommendedCourseAdapter() }

    private val recommendedArticleAdapter by lazy { RecommendedArticleAdapter() }

    private val askAdapter by lazy { AskAdapter() }

    private val viewModel by lazy { HomeViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prepares iwxapi, which the WeChat share handlers below read. It must run before any of
        // those clicks can happen.
        wxInit()
        // Subscribes this fragment so that onMessageEvent receives LOGIN_SUCCESS, ASK_ANSWER and
        // LOCATION_SUCCESS.
        registerEvent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_test_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRefreshLayout()
        initRecommendedCourseRecycler()
        initRecommendedArticleRecycler()
        initAskRecycler()
        // The hint shows whenever App.IS_SHOW_SIGN is false. Ticking the box only writes
        // "sign_key" to the local cache. It does not change App.IS_SHOW_SIGN in this class.
        if (!App.IS_SHOW_SIGN) {
            AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_sign_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onDismiss(layer: Layer) {

                    }

                    override fun onShow(layer: Layer) {
                        val checkBox = layer.getView<CheckBox>(R.id.checkBox)
                        checkBox?.setOnCheckedChangeListener { _, isChecked ->
                            saveLocalCache("sign_key", isChecked)
                        }
                    }
                })
                .onClickToDismiss(com.zaaach.citypicker.R.id.container)
                .show()
        }
        // Both badges are lateinit. They must be built here, before onResume's getIndexCount
        // callback sets their numbers. They start at 0 until that callback arrives.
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
        videoEvaluateAnyLayer = AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_video_evaluate_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onClickToDismiss(R.id.close)
        requireView().findViewById<LinearLayout>(R.id.selectArea).setSafeListener {
            startActivity(SelectAreaActivity::class.java)
        }
        requireView().findViewById<ShapeConstraintLayout>(R.id.vipLayout).setSafeListener {
            startActivity(OpenVipActivity::class.java)
        }
        requireView().findViewById<FrameLayout>(R.id.searchLayout).setSafeListener {
            startActivity(QuestionSearchActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.vipServiceLayout).setSafeListener {
            startActivity(IntroductionActivity::class.java)
        }
        requireView().findViewById<ConstraintLayout>(R.id.chapterPracticeLayout).setSafeListener {
            startActivity(ChapterPracticeActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.wrongTestPaperLayout).setSafeListener {
            startActivity(WrongQuestionBookActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.downloadCenterLayout).setSafeListener {
            startActivity(DownloadCenterActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.discussLayout).setSafeListener {
            // Asking needs a signed-in user. Without one, the user is sent to SelectLoginActivity
            // instead.
            if (Constant.IS_LOGIN) startActivity(AskActivity::class.java)
            else startActivity(SelectLoginActivity::class.java)
        }
        requireView().findViewById<ConstraintLayout>(R.id.topTeacherLayout).setSafeListener {
            //高分学员
            startActivity(BestStudentActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.importantLayout).setSafeListener {
            //最方便学
            startActivity(EconomicLetterListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.signLayout).setSafeListener {
            //签到
            startActivity(SignActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.examPaperLayout).setSafeListener {
            //高分、押题班
            startActivity(SpecialCourseActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.collectionLayout).setSafeListener {
            //收藏
            startActivity(FavoritesListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.professionalLayout).setSafeListener {
            //本专业
            startActivity(ProfessionalActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.testRecordLayout).setSafeListener {
            //考试记录
            startActivity(PracticeRecordActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.rankListLayout).setSafeListener {
            //排行榜
            startActivity(RankActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.earningsLayout).setSafeListener {
            //赚取收益
            startActivity(EarningsActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.articleCenter).setSafeListener {
            //文章中心
            startActivity(ArticleCategoryActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.must600Layout).setSafeListener {
            //必做600
            startActivity(Must600Activity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.randomLayout).setSafeListener {
            //随机抽选
            if (App.IS_DOWNLOAD_SUCCESS) {
                startActivity(RandomSelectActivity::class.java)
            } else {
                showVipHintDialog("此功能需要下载题库到本地")
            }

        }
        requireView().findViewById<LinearLayout>(R.id.subjectiveLayout).setSafeListener {
            //主观题
            if (App.IS_VIP)
                startActivity(SubjectiveCourseActivity::class.java)
            else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.featuresWrongQuestionsLayout).setSafeListener {
            //特色错题集
            if (App.IS_VIP)
                startActivity(FeaturesWrongActivity::class.java)
            else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.specialLayout).setSafeListener {
            //专题练习
            startActivity(SpecialSubjectActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.moreCourseLayout).setSafeListener {
            //更多课程
            startActivity(CourseListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.wxShare).setSafeListener {
            // Checks run in this order: VIP, then WeChat installed, then a share URL. WX_SHARE_URL
            // is filled by getAgreement(3) in init(), and init() runs only when logged in. Until
            // then this path shows the "network unstable" toast.
            if (App.IS_VIP) {
                if (!iwxapi.isWXAppInstalled) {
                    toast("您还没有安装微信")
                    return@setSafeListener
                }
                if (!App.WX_SHARE_URL.isNullOrEmpty()) {
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = App.WX_SHARE_URL
                    val msg = WXMediaMessage(webpage)
                    msg.title = "医考必刷宝库，本地大学医学院必学的新型题库APP，欢迎下载使用"
                    msg.description = "院校必考，本地题编写，高质量解析"
                    // The thumbnail is scaled to 100×100 before being encoded into msg.thumbData.
                    val thumb = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.ic_sharet), 100, 100, true
                    )
                    msg.thumbData = bmpToByteArray(thumb, true)
                    val req = SendMessageToWX.Req()
                    req.transaction = "webpage"
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    iwxapi.sendReq(req)
                } else toast("网络不稳定，稍后再试")
            } else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.wxCircleShare).setSafeListener {
            if (App.IS_VIP) {
                if (!iwxapi.isWXAppInstalled) {
                    toast("您还没有安装微信")
                    return@setSafeListener
                }
                // If the drawable cannot be loaded, the click does nothing, with no toast.
                val imgrsc = ResourcesCompat.getDrawable(resources, R.drawable.wxsharemlp, null)
                val bmp = imgrsc?.toBitmap() ?: return@setSafeListener

                // 初始化WXImageObject和WXMediaMessage对象
                val imgObj = WXImageObject(bmp)
                val msg = WXMediaMessage(imgObj)

                // 设置缩略图
                val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
                // bmp is recycled only after WXImageObject and the 150×150 thumbnail have both
                // been built from it. Moving this line earlier would hand a recycled bitmap to
                // those calls.
                bmp.recycle()
                msg.thumbData = bmpToByteArray(thumbBmp, true)

                // 构造Req
                val req = SendMessageToWX.Req().apply {
                    transaction = "img"
                    message = msg
                    scene = SendMessageToWX.Req.WXSceneTimeline
                }
                iwxapi.sendReq(req)

            } else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.qqShare).setSafeListener {
            if (App.IS_VIP) {
                // A new Tencent instance is created on every click, using App.QQ_APP_ID and the
                // current activity.
                val mTencent = Tencent.createInstance(App.QQ_APP_ID, activity)
                if (!mTencent.isQQInstalled(activity)) {
                    toast("您还没有安装QQ")
                    return@setSafeListener
                }
                // The QQ shares reuse the WeChat share URL as their target, so they are blocked by
                // the same empty-URL condition.
                if (!App.WX_SHARE_URL.isNullOrEmpty()) {
                    val listener = object : IUiListener {
                        override fun onComplete(p0: Any?) {
                            toast("分享成功")
                        }

                        override fun onCancel() {
                            toast("分享取消")
                        }

                        override fun onError(p0: UiError?) {
                            toast("分享失败 -> ${p0?.errorMessage ?: ""}")
                        }
                    }
                    val params = Bundle()
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, "星辰学堂APP移动版，高质量自编医考题库APP,欢迎下载使用")
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "院校必考，真题练习，高质量自编解析")
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, App.WX_SHARE_URL)
                    // App.TEST_AREA_LOGO is passed as-is here. A null value just puts a null image
                    // URL into the bundle.
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, App.TEST_AREA_LOGO)
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "星辰学堂APP")
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
                    mTencent.shareToQQ(activity, params, listener)
                } else toast("网络不稳定，稍后再试")
            } else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.qzoneShare).setSafeListener {
            if (App.IS_VIP) {
                val mTencent = Tencent.createInstance(App.QQ_APP_ID, activity)
                if (!mTencent.isQQInstalled(activity)) {
                    toast("您还没有安装QQ")
                    return@setSafeListener
                }
                if (!App.WX_SHARE_URL.isNullOrEmpty()) {
                    val listener = object : IUiListener {
                        override fun onComplete(p0: Any?) {
                            toast("分享成功")
                        }

                        override fun onCancel() {
                            toast("分享取消")
                        }

                        override fun onError(p0: UiError?) {
                            toast("分享失败 -> ${p0?.errorMessage ?: ""}")
                        }
                    }
                    val params = Bundle()
                    params.putString(QzoneShare.SHARE_TO_QQ_TITLE, "星辰学堂APP移动版，高质量自编医考题库APP,欢迎下载使用")
                    params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "院校必考，真题练习，高质量自编解析")
                    params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, App.WX_SHARE_URL)
                    val imgs = ArrayList<String>()
                    // The Qzone share takes a list of image URLs. The `!!` throws a
                    // NullPointerException if App.TEST_AREA_LOGO is null at click time.
                    imgs.add(App.TEST_AREA_LOGO!!)
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgs)
                    params.putString(QzoneShare.SHARE_TO_QQ_APP_NAME, "星辰学堂APP")
                    params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
                    params.putInt(QzoneShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
                    mTencent.shareToQzone(activity, params, listener)
                } else toast("网络不稳定，稍后再试")
            } else showVipDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.askEveryOneCenter).setSafeListener {
            if (Constant.IS_LOGIN) startActivity(AskListActivity::class.java)
            else startActivity(SelectLoginActivity::class.java)
        }
        requireView().findViewById<FrameLayout>(R.id.scanLayout).setSafeListener {
            context?.let { it1 ->
                QRCodeActivity.open(
                    it1,
                    false,
                    if (OpenCV.loadLocal()) QRCodeActivity.CODE_OPENCV else QRCodeActivity.CODE_ZXING,
                    this@TestFragment
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.earningsLayout).setSafeListener {
            startActivity(EarningsActivity::class.java)
        }
        // Called last, so every adapter, badge and listener exists before any data callback fires.
        onRefresh()
    }

    /**
     * 开通VIP提示
     * @param hintStr String
     */
    private fun showVipHintDialog(hintStr: String = "升级Vip, 就可以解锁新功能哦!") {
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_buy_vip_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onDismiss(layer: Layer) {

                }

                override fun onShow(layer: Layer) {
                    val titleTv = layer.getView<TextView>(R.id.title)
                    titleTv?.text = hintStr
                }
            })
            .onClickToDismiss(R.id.close)
            .onClick(object : Layer.OnClickListener {
                override fun onClick(layer: Layer?, v: View?) {
                    // The dialog is dismissed before OpenVipActivity starts, so it is gone when
                    // the user returns.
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

    override fun onResume() {
        super.onResume()
        // The title is App.TEST_AREA_NAME plus a fixed suffix. It is reapplied here and on
        // LOCATION_SUCCESS, the only places in this class that read the area name.
        requireView().findViewById<TextView>(R.id.title).text =
            App.TEST_AREA_NAME + "教师招聘考试"
        viewModel.getIndexCount {
            favoritesCountBadge.setBadgeNumber(it.favoritesCount)
            incorrectCountBadge.setBadgeNumber(it.incorrectCount)
        }
        initRecommendedArticle()
    }

    /**
     * Runs on LOGIN_SUCCESS and on each refresh while logged in. It loads banner, news, courses,
     * articles, agreements and questions.
     */
    private fun init() {
        initBanner()
        initNews()
        viewModel.getCourse {
            recommendedCourseAdapter.setNewInstance(it)
        }
        initRecommendedArticle()
        // The default is false when "question_close_key" has never been cached.
        App.IS_CLOSE = getLocalCache("question_close_key", false)
        viewModel.getArticleCategory {

        }
        viewModel.getDownloadCategory {

        }
        viewModel.getAdvertise {

        }
        viewModel.getCourseCategory {

        }
        // Agreements 3 and 4 supply the share URL and App.AD_URL. A null result leaves the
        // previous value in place. Agreements 1 and 2 in onRefresh are handled differently.
        viewModel.getAgreement(3) { if (it != null) App.WX_SHARE_URL = it.url }
        viewModel.getAgreement(4) { if (it != null) App.AD_URL = it.url }
        viewModel.getOssConfig {

        }
        viewModel.getQuestionAsk {
            askAdapter.setNewInstance(it)
        }
    }

    private fun initRecommendedArticle() {
        viewModel.getArticle(1, 3) {
            recommendedArticleAdapter.setNewInstance(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.LOGIN_SUCCESS -> {
                // The user-specific data is loaded once a login succeeds.
                init()
            }
            EventMessage.EventState.ASK_ANSWER -> {//提问有人回答
                // Only the question list is reloaded when someone answers, not the rest of init().
                viewModel.getQuestionAsk {
                    askAdapter.setNewInstance(it)
                }
            }
            EventMessage.EventState.LOCATION_SUCCESS ->
                requireView().findViewById<TextView>(R.id.title).text =
                    App.TEST_AREA_NAME + "教师招聘考试"
            else -> {
            }
        }
    }

    private fun initRefreshLayout() {
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refreshLayout)
            ?.measure(16777215, 16)
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refreshLayout)
            ?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener(this)
    }

    /**
     * Agreements 1 and 2 load even when logged out. The rest loads only when logged in.
     */
    override fun onRefresh() {
        viewModel.getAgreement(1) {
            // The agreement is stored as its JSON string. A null result sets App.court to null
            // rather than keeping the old value.
            App.court = it?.let { it1 -> Gson().toJson(it1) }
        }
        viewModel.getAgreement(2) {
            App.punishment = it?.let { it1 -> Gson().toJson(it1) }
        }
        if (Constant.IS_LOGIN) {
            init()
        }
        // The spinner is cleared after a fixed 800 ms, whether or not the requests above have
        // finished.
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            it.postDelayed(
                {
                    it.isRefreshing = false
                },
                800
            )
        }
    }

    private fun initNews() {
        val marqueeView = requireView().findViewById<SimpleMarqueeView<String>>(R.id.marqueeView)
        // The factory is attached right away and receives its data later in the getNews callback.
        val marqueeFactory = SimpleMF<String>(activity)
        viewModel.getNews(1) {
            // A null response becomes an empty list, so the marquee and App.news are cleared.
            val list = it ?: ArrayList()
            // App.news keeps the same order as newsList, one title per entity. That is why the
            // click handler can index App.news with the marquee position.
            App.news = list
            val newsList = ArrayList<String>()
            for (entity in list) {
                newsList.add(entity.title)
            }
            marqueeFactory.setData(newsList)
        }
        marqueeView.setMarqueeFactory(marqueeFactory)
        marqueeView.startFlipping()
        marqueeView.setOnItemClickListener(object : OnItemClickListener<TextView, String> {
            override fun onItemClickListener(mTextView: TextView?, data: String?, position: Int) {
                // Only items with linkTo == 4 open the document preview. Any other value ignores
                // the click.
                if (App.news[position].linkTo == 4)
                    activity?.startActivity<DocumentWebPreviewActivity>("path" to App.news[position].url, "title" to App.news[position].title)
            }
        })
    }

    private fun initBanner() {
        viewModel.getHomeBanner {
            val banners = it ?: ArrayList()
            // Covers are stored at the same index as their banner. A null banner entry leaves a
            // null cover at that index. For example, 3 banners with the second null gives [cover0,
            // null, cover2].
            val transformers = arrayOfNulls<String>(banners.size)
            banners.forEachIndexed { i, f ->
                f?.let { ad ->
                    transformers[i] = ad.cover
                }
            }
            requireView().findViewById<Banner>(R.id.homeBanner)
                .setAdapter { _, data, itemView, title ->
                    title.text = ""
                    data.loadImage(itemView)
                }
                .addBannelistener { _, index ->
                    openWeb(banners[index!!].getContentId(), banners[index!!].title)
                }
                .setDataList(banners, transformers)
                .build()
        }
    }

    private fun initRecommendedCourseRecycler() {
        requireView().findViewById<RecyclerView>(R.id.recommendedCourseRecycler)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recommendedCourseRecycler).adapter =
            recommendedCourseAdapter
    }

    private fun initRecommendedArticleRecycler() {
        requireView().findViewById<RecyclerView>(R.id.articleCenterRecycler)
            .layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
            // Vertical scrolling is turned off for this list.
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.articleCenterRecycler).adapter =
            recommendedArticleAdapter
        recommendedArticleAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.startActivity<ArticleDetailsActivity>("id" to recommendedArticleAdapter.data[position].id)
        }
    }

    private fun initAskRecycler() {
        requireView().findViewById<RecyclerView>(R.id.questionsRecycler)
            .layoutManager = object : LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.questionsRecycler).adapter =
            askAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            // Only a successful result of the QR request is handled. A null Intent is ignored
            // entirely.
            if (resultCode == Activity.RESULT_OK && requestCode == QRCodeActivity.QRCODE_REQUEST) {
                val msg = data.getStringExtra(QRCodeActivity.QRCODE_CODE)
                loge("扫码返回 -> $msg")
                // Codes without the expected prefix get the "cannot recognize" alert.
                if (msg != null && msg.contains("https://api.quizbank.example/")) {
                    // The JSON payload must come after the first "?" and contain no further "?".
                    // Split cuts on every "?", and list[1] holds only the text up to the next one.
                    val list = msg.split("?")
                    val scanEntity = Gson().fromJson(list[1], ScanEntity::class.java)
                    if (scanEntity.vip) {
                        // VIP-only codes check loginEntity's user.vip, not App.IS_VIP. A missing
                        // login or user counts as non-VIP.
                        if (App.loginEntity?.user?.vip == true) {
                            router(scanEntity)
                        } else {
                            // The hint names a video when the type is "video"; every other type is
                            // called a question.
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

    private fun router(scanEntity: ScanEntity) {

        // "video" fetches the detail and then plays it. "question" opens the single-question
        // screen in scan/look mode. Any other type is ignored.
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

    private fun playVideo(item: QuestionVideoEntity) {
        activity?.startActivity<VideoPlayerActivity>(
            "url" to item.url, "img" to item.thumbnail,
            "title" to item.description, "id" to item.id
        )
    }

    inner class RecommendedCourseAdapter :
        BaseQuickAdapter<CourseEntity, BaseViewHolder>(R.layout.item_recommend_course) {
        override fun convert(helper: BaseViewHolder, item: CourseEntity) {
            // The extra view shows only on the last item. With 5 courses, only position 4 shows
            // it.
            helper.getView<View>(R.id.view).visibility = if (helper.adapterPosition == data.size-1)View.VISIBLE else View.GONE
            val image = helper.getView<ImageView>(R.id.image)
            item.thumbnail.loadImage(image)
            helper.setText(R.id.text, item.title)
            helper.itemView.setSafeListener {
                val data = item
                // Purchased courses open directly. listSort 1 opens the course in a web view.
                // Otherwise type 1 opens the video list and any other type opens the audio list.
                // Unpurchased courses go to the course detail page.
                if (data.coursePurchased) {//已购买
                    if (data.listSort == 1) {
                        //外站
                        helper.itemView.context.startActivity<WebViewActivity>("url" to data.coursePath, "title" to data.title)
                    } else {
                        if (data.type == 1) {
                            //视频
                            helper.itemView.context.startActivity<PlayerVideoListActivity>(
                                "id" to data.id,
                                "title" to data.title,
                                "cover" to data.thumbnail
                            )
                        } else {
                            //音频
                            helper.itemView.context.startActivity<PlayVoiceListActivity>("id" to data.id, "title" to data.title)
                        }
                    }
                } else {
                    helper.itemView.context.startActivity<CourseMessageActivity>("id" to data.id)
                }
            }
        }

    }

    inner class RecommendedArticleAdapter :
        BaseQuickAdapter<ArticleEntity, BaseViewHolder>(R.layout.item_recommend_article) {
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
        override fun convert(helper: BaseViewHolder, item: QuestionAskEntity) {
            helper
                .setText(R.id.title, item.title)
                .setText(R.id.content, item.content)
                .setText(R.id.gold, "￥" + item.coin)
                .setText(
                    R.id.answerCount, "${item.answerNum}人已答"
                )
            helper.getView<ShapeTextView>(R.id.button)
                .text = if (item.isAnswered) "已答过" else "我要解答"
            helper.itemView.setOnClickListener {
                activity?.startActivity<AskAnswerActivity>("id" to item.id)
            }
        }
    }
}
