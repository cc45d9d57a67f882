/*
 * Builds the user's "my" page: it inflates the layout, binds a click handler to each menu item,
 * and fills the header from a UserEntity. Most items are wrapped in clickLogin, so a logged-out
 * user is sent to LoginActivity instead. User data is refreshed after login, payment and
 * info-refresh events, on every resume while logged in, and after a successful check-in. init
 * writes the user into the shared App.loginEntity, and the QR-scan handler and the scan button
 * later read its vip flag. A scan result is parsed into a ScanEntity and routed to a question or
 * video screen, or to a VIP upgrade dialog.
 */
package com.valtabex.android.haotiku.ui.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.setSafeListener
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.ScanEntity
import com.valtabex.android.haotiku.api.UserEntity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.toast
import kotlin.jvm.internal.Ref

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MyFragment : BaseFragment() {

    /**
     * This is assigned only in onViewCreated, so init, which sets its number, must not run before
     * the view exists.
     */
    private lateinit var messageBadge: Badge

    /**
     * Created on first access; every request and refresh below goes through it.
     */
    private val viewModel: MyViewModel by lazy(MyViewModelCreator())

    /**
     * When true, the coin and balance amounts are masked; each tap on hideMoney flips it before
     * hideMoney applies it.
     */
    private var isHide = false

    /** Last tap time shared by the item listeners below. */
    private val lastClick = Ref.LongRef()

    /**
     * registerEvent and wxInit run once per fragment instance here, before any view exists, so
     * onEventMessage can be called while the view is still being built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
        wxInit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_my_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The badge sits on the message entry and starts at 0; init later replaces the number with
        // user.noticeCount.
        messageBadge = QBadgeView(applicationContext)
            .bindTarget(view.findViewById<FrameLayout>(R.id.myMessage))
            .setBadgeBackgroundColor(resources.getColor(R.color.red))
            .setBadgeTextColor(resources.getColor(R.color.white))
            .setGravityOffset(10f, 20f, true)
            .setBadgeNumber(0)
        // Shows index 3 of App.imgList in the head image until init loads the user's own head
        // image.
        loadImage(App.imgList[3], view.findViewById<CircleImageView>(R.id.headImage))
        loadImage(R.mipmap.huiyuantu, view.findViewById<ImageView>(R.id.vipBg))
        // Uses a plain listener rather than setSafeListener, and needs no login, because it only
        // masks or unmasks local text.
        view.findViewById<FrameLayout>(R.id.hideMoney).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isHide = !isHide
                hideMoney()
            }

        })
        // Each item builds a fresh listener that shares lastClick and calls it with the fragment's
        // root view, not the tapped view; clickLogin runs it only when logged in.
        view.findViewById<ImageView>(R.id.infoBg).setSafeListener {
            clickLogin {
                PersonalInfoClickListener(lastClick, this).onClick(view)
            }
        }
        // This is the only menu item here not wrapped in clickLogin, so it also runs while logged
        // out.
        view.findViewById<ConstraintLayout>(R.id.myAssets).setSafeListener {
            ThrottleOnlyClickListener(lastClick).onClick(view)
        }
        view.findViewById<ConstraintLayout>(R.id.settings).setSafeListener {
            clickLogin {
                SystemSettingsClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.customerService).setSafeListener {
            clickLogin {
                CustomerServiceClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<LinearLayout>(R.id.balanceLayout).setSafeListener {
            clickLogin {
                MyEarningsClickListener(lastClick, this).onClick(view)
            }
        }
        //招聘
        view.findViewById<ConstraintLayout>(R.id.recruitment).setSafeListener {
            clickLogin {
                RecruitmentClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<LinearLayout>(R.id.myCourse).setSafeListener {
            clickLogin {
                MyCourseClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<LinearLayout>(R.id.myAddress).setSafeListener {
            clickLogin {
                MyAddressClickListener(lastClick, this).onClick(view)
            }
        }
        // getUserIndex is requested only inside the punch callback, so the re-fetched user, and
        // with it the sign text set by init, reflects the new check-in.
        view.findViewById<ShapeTextView>(R.id.sign).setSafeListener {
            clickLogin {
                viewModel.punch { message ->
                    toast(message)
                    viewModel.getUserIndex { user ->
                        init(user)
                    }
                }
            }
        }
        view.findViewById<LinearLayout>(R.id.myCoin).setSafeListener {
            clickLogin {
                MyCoinClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<FrameLayout>(R.id.myMessage).setSafeListener {
            clickLogin {
                MyMessageClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.agent).setSafeListener {
            clickLogin {
                AgentClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<CardView>(R.id.vipLayout).setSafeListener {
            clickLogin {
                OpenVipClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<LinearLayout>(R.id.shopOrder).setSafeListener {
            clickLogin {
                ShopOrderClickListener(lastClick, this).onClick(view)
            }
        }
        //我的问答-我问了
        view.findViewById<LinearLayout>(R.id.myAsk).setSafeListener {
            clickLogin {
                AskQuestionsClickListener(lastClick, this).onClick(view)
            }
        }
        //我的问答-我答了
        view.findViewById<LinearLayout>(R.id.myAnswer).setSafeListener {
            clickLogin {
                MyAnswerClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.feedback_layout).setSafeListener {
            clickLogin {
                FeedBackClickListener(lastClick, this).onClick(view)
            }
        }
        view.findViewById<LinearLayout>(R.id.myVideo).setSafeListener {
            clickLogin {
                //视频
                MyVideoClickListener(lastClick, this).onClick(view)
            }
        }
        // Needs no login: a null App.loginEntity, or a user whose vip is not true, gets the
        // upgrade dialog. Otherwise the scanner opens, and its result comes back through
        // onActivityResult under QRCODE_REQUEST.
        view.findViewById<FrameLayout>(R.id.myScan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (App.loginEntity?.user?.vip == true) {
                    val open = Intent(activity, QRCodeActivity::class.java)
                    startActivityForResult(open, QRCodeActivity.QRCODE_REQUEST)
                } else {
                    showVipHintDialog()
                }
            }

        })
        //推荐应用
        view.findViewById<ConstraintLayout>(R.id.recommendApp).setSafeListener {
            clickLogin {
                ShareClickListener(lastClick, this).onClick(view)
            }
        }
        //信用卡
        view.findViewById<ConstraintLayout>(R.id.creditCard).setSafeListener {
            clickLogin {
                CreditCardClickListener(lastClick, this).onClick(view)
            }
        }
        //活动中心
        view.findViewById<LinearLayout>(R.id.ll_popularize).setSafeListener {
            clickLogin {
                PopularizeHaveGiftClickListener(lastClick, this).onClick(view)
            }
        }
        //推广码
        view.findViewById<LinearLayout>(R.id.promoteCode).setSafeListener {
            clickLogin {
                PromoteCodeClickListener(lastClick, this).onClick(view)
            }
        }
    }


    /**
     * Runs action only when logged in; otherwise asks the user to log in first, like the other
     * login gates of the app.
     */
    private fun clickLogin(action: () -> Unit) {
        // Constant.IS_LOGIN is a global flag read at tap time, so a login that completes later
        // takes effect on the next tap.
        if (Constant.IS_LOGIN) {
            action()
        } else {
            toast("请先登录")
            startActivity(LoginActivity::class.java)
        }
    }

    /**
     * MAIN delivery keeps the refresh launch on the UI thread. Only these four states refresh;
     * every other state is ignored, and this path does not check IS_LOGIN. The coroutine runs in
     * viewModelScope, with requestFailed passed as its context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.LOGIN_SUCCESS,
            EventMessage.EventState.ALI_PAY_SUCCESS,
            EventMessage.EventState.WECHAT_PAY_SUCCESS,
            EventMessage.EventState.INFO_REFRESH -> {
                viewModel.viewModelScope.launch(requestFailed) { refreshUserIndex() }
            }
            else -> {
            }
        }
    }

    /**
     * Refreshes on every return to the page, for example after coming back from the VIP or
     * settings screens, but only while logged in.
     */
    override fun onResume() {
        super.onResume()
        if (Constant.IS_LOGIN) {
            viewModel.viewModelScope.launch(requestFailed) { refreshUserIndexWithVisibility() }
        }
    }


    /**
     * The scan handler passes a type-specific hint; the scan button uses this default. Touching
     * outside and pressing Back are both disabled, so the dialog can only be left through close or
     * buy.
     */
    private fun showVipHintDialog(hintStr: String = "升级Vip, 就可以解锁新功能哦!") {
        AnyLayer.dialog(activity).contentView(R.layout.dialog_buy_vip_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onVisibleChangeListener(VipHintLayerListener(hintStr))
            .onClickToDismiss(R.id.close)
            .onClick(object : Layer.OnClickListener {
                override fun onClick(layer: Layer, view: View) {
                    // The dialog is dismissed before OpenVipActivity starts, so it is not still
                    // showing when the user comes back.
                    layer.dismiss()
                    startActivity(OpenVipActivity::class.java)
                }
            }, R.id.buy)
            .show()
    }

    /**
     * A null user changes nothing. Otherwise the user is written into the shared App.loginEntity,
     * creating it if absent, before any view is updated. requireView throws if the fragment has no
     * view at that moment.
     */
    internal fun init(user: UserEntity?) {
        if (user != null) {
            if (App.loginEntity == null) {
                App.loginEntity = LoginEntity(user = user)
            } else {
                App.loginEntity!!.user = user
            }
            loadImage(
                user.headImage,
                R.mipmap.ic_default_head,
                requireView().findViewById<CircleImageView>(R.id.headImage)
            )
            // When name is null, mobile must be non-null and at least 11 characters long; for
            // example, 12345678901 is shown as 123****8901.
            if (user.name != null) {
                requireView().findViewById<TextView>(R.id.name).text = user.name
            } else {
                requireView().findViewById<TextView>(R.id.name).text =
                    user.mobile!!.substring(0, 3) + "****" + user.mobile!!.substring(7, 11)
            }
            // A null agent flag is treated the same as false.
            if (user.agent == true) {
                requireView().findViewById<ImageView>(R.id.agentIcon)
                    .setBackgroundResource(R.mipmap.ic_my_agent)
            } else {
                requireView().findViewById<ImageView>(R.id.agentIcon)
                    .setBackgroundResource(R.mipmap.ic_my_agent_b)
            }
            requireView().findViewById<TextView>(R.id.coin).text = user.coin.toString()
            requireView().findViewById<TextView>(R.id.balance).text = user.balance.toString()
            requireView().findViewById<TextView>(R.id.spreadCount).text = user.spreadCount.toString() + "人"
            // In the VIP branch, vipHint and agentHint are only ever made visible, never hidden,
            // so a null end time leaves whatever visibility they had before.
            if (user.vip == true) {
                requireView().findViewById<ImageView>(R.id.vipBtn)
                    .setBackgroundResource(R.mipmap.ic_my_vip_renew_button)
                requireView().findViewById<ImageView>(R.id.vipIcon)
                    .setBackgroundResource(R.mipmap.ic_my_vip_w)
                if (user.vipEndTime != null) {
                    requireView().findViewById<ShapeTextView>(R.id.vipHint).visibility = View.VISIBLE
                    // Only the text before the first space in vipEndTime is kept, so a date-time
                    // value shows just its date part.
                    requireView().findViewById<TextView>(R.id.vipTime).text =
                        "VIP:" + user.vipEndTime!!.split(" ")[0] + "到期"
                }
                if (user.agentEndTime != null) {
                    requireView().findViewById<ShapeTextView>(R.id.agentHint).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<ImageView>(R.id.vipBtn)
                    .setBackgroundResource(R.mipmap.ic_my_vip_open_button)
                requireView().findViewById<TextView>(R.id.vipTime).text = "暂未开通"
                requireView().findViewById<ShapeTextView>(R.id.vipHint).visibility = View.GONE
                requireView().findViewById<ShapeTextView>(R.id.agentHint).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.vipIcon)
                    .setBackgroundResource(R.mipmap.ic_my_vip_b)
            }
            if (user.punch == true) {
                requireView().findViewById<ShapeTextView>(R.id.sign).text = "今日已签到"
            } else {
                requireView().findViewById<ShapeTextView>(R.id.sign).text = "今日签到"
            }
            requireView().findViewById<TextView>(R.id.recruit).text = user.recruit
            requireView().findViewById<TextView>(R.id.customerServiceTime).text =
                user.customerServiceTime
            // Updates the badge bound in onViewCreated.
            messageBadge.setBadgeNumber(user.noticeCount)
        }
    }

    /**
     * Only coin and balance are masked. The transformation method stays on each TextView when init
     * sets new text, so a refresh does not unmask the amounts.
     */
    private fun hideMoney() {
        if (isHide) {
            requireView().findViewById<ImageView>(R.id.moneyEyes)
                .setBackgroundResource(R.mipmap.icon_biyan)
            requireView().findViewById<TextView>(R.id.coin)
                .transformationMethod = PasswordTransformationMethod.getInstance()//黑色小点点显示
            requireView().findViewById<TextView>(R.id.balance)
                .transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.moneyEyes)
                .setBackgroundResource(R.mipmap.ic_my_eyes)
            requireView().findViewById<TextView>(R.id.coin)
                .transformationMethod = HideReturnsTransformationMethod.getInstance()//显示金额
            requireView().findViewById<TextView>(R.id.balance)
                .transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes, cancelled scans and scans with no data are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == QRCodeActivity.QRCODE_REQUEST && data != null) {
            val result = data.getStringExtra(QRCodeActivity.QRCODE_CODE)
            loge("扫码返回 -> $result")
            // The part between the first and second "?" is parsed as JSON. With no "?" that part
            // is null and Gson returns null, and a malformed part becomes null through
            // runCatching, so both cases reach the alert.
            val split = result?.split("?")
            val scanEntity = runCatching { Gson().fromJson(split?.getOrNull(1), ScanEntity::class.java) }.getOrNull()
            // Only codes carrying the app's API host prefix and such a query are routed. Every
            // other scan, including a null result, falls to the "cannot recognise" alert.
            if (result != null && result.contains("https://api.question-bank.example/") && scanEntity != null) {
                // VIP-only codes go through only when the current user's vip is true; other codes
                // are routed for anyone. No login check is made on this path.
                if (scanEntity.vip) {
                    if (App.loginEntity?.user?.vip == true) {
                        router(scanEntity)
                    } else {
                        // A type of "video" selects the video word in the hint; any other type
                        // selects the question word.
                        val type = if (scanEntity.type == "video") "视频" else "题"
                        showVipHintDialog("该$type"+"为VIP专用, 请升级!")
                    }
                } else {
                    router(scanEntity)
                }
            } else {
                // The alert is shown only while the fragment is attached to an activity.
                activity?.apply {
                    alert(
                        "无法识别，请扫描好题库标准二维码",
                        init = ActivityResultAlertBuilder
                    ).show()
                }
            }
        }
    }

    /**
     * For "question", id is converted with toInt and passed along with isScan = true. For "video",
     * id is passed unchanged to getQuestionVideoDetail and the video plays from its callback. Any
     * other type does nothing.
     */
    private fun router(scanEntity: ScanEntity) {
        when (scanEntity.type) {
            "question" ->
                activity?.startActivity<SingleQuestionActivity>(
                    "id" to scanEntity.id.toInt(),
                    "isScan" to true
                )
            "video" -> {
                viewModel.getQuestionVideoDetail(scanEntity.id) {
                    playVideo(it)
                }
            }
        }
    }

    /**
     * The entity fields are mapped to the extras keys the player reads: url, img (thumbnail),
     * title (description) and id. Nothing starts if the fragment is detached.
     */
    private fun playVideo(video: QuestionVideoEntity) {
        activity?.startActivity<VideoPlayerActivity>(
            "url" to video.url,
            "img" to video.thumbnail,
            "title" to video.description,
            "id" to video.id
        )
    }

}
