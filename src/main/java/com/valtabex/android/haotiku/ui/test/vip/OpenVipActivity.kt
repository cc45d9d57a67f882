/*
 * Shows the VIP upgrade or renewal screen and lets the user pick a package and a payment method in
 * a bottom dialog. onCreate starts separate coroutines on the view model's scope that load the
 * user header, the package list, the purchase notice and the HTML publicity page, and each one
 * writes into views or fields of this activity. packageList, packageEntity and payType are shared
 * state. getVipPackage fills the list, a buy-button tap sets packageEntity to the recommended
 * package, taps in the dialog's grid then change it, and the two payment rows set payType. A
 * payment-success event reruns init so the header shows the new VIP state.
 */
package com.valtabex.android.haotiku.ui.test.vip

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeLinearLayout
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.setSafeListener
import com.valtabex.android.common.widget.appbar.AppBarStateChangeListener
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.VipPackageEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.tuyenmonkey.textdecorator.TextDecorator
import kotlinx.android.synthetic.main.activity_open_vip.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 开通vip 马上升级会员
 */
class OpenVipActivity : BaseActivity() {


    /**
     * Created on first use and attached to the grid each time the buy dialog is shown.
     */
    private val adapter: VipPackageAdapter by lazy { VipPackageAdapter() }
    val viewModel by lazy { VipViewModelInitializer() }
    var payType = 0 //0 为微信 1为支付宝
    /**
     * Server packages. The list is empty until getVipPackage returns, and while it is empty both
     * buy buttons do nothing.
     */
    private val packageList: MutableList<VipPackageEntity> = arrayListOf()
    /**
     * The package highlighted in the dialog grid. It is first assigned by a buy-button tap, so
     * reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var packageEntity: VipPackageEntity

    /**
     * Notice text passed to OpenVipHintActivity. It is still empty if the link is tapped before
     * getVipNotice finishes.
     */
    private var openVipHintStr: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        registerEvent()
        wxInit()
        init()
        back_layout.setSafeListener {
            finish()
        }
        // The loads below run as separate coroutines on viewModelScope, so they can finish in any
        // order. Because that scope uses a SupervisorJob, one failing does not cancel the others.
        // Each is launched with requestFailed in its context.
        viewModel.viewModelScope.launch(requestFailed) {
            getVipPackage()
        }
        openVip.setSafeListener {
            // Requires the list to hold a package with recommend == 1; before getVipPackage fills
            // it, or when none is recommended, the tap does nothing. It must be set before
            // showVipPackage, because the adapter reads packageEntity.
            packageEntity = packageList.find { it.recommend == 1 } ?: return@setSafeListener
            if (canStartActivity()) {
                showVipPackage()
            }
        }
        openVip2.setSafeListener {
            // Same rule as openVip: without a recommended package the tap is ignored.
            packageEntity = packageList.find { it.recommend == 1 } ?: return@setSafeListener
            if (canStartActivity())
                showVipPackage()
        }

        viewModel.viewModelScope.launch(requestFailed) {
            getVipNotice()
        }
        rightText.setSafeListener {
            startActivity<OpenVipHintActivity>("content" to openVipHintStr)
        }
        viewModel.viewModelScope.launch(requestFailed) {
            getVipPublicize()
        }
        // openVip2 is the second buy button and is shown only when the app bar is fully collapsed.
        // In IDLE (mid-scroll) it keeps whatever visibility the last settled state gave it.
        appBar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> {
                        //展开状态
                        openVip2.visibility = View.GONE
                    }
                    State.COLLAPSED -> {
                        //折叠状态
                        openVip2.visibility = View.VISIBLE
                    }
                    State.IDLE -> {
                    }
                }
            }
        })

    }

    /**
     * Prepares webView for the publicity HTML. getVipPublicize calls it just before loading, so
     * these settings apply to that load.
     */
    private fun setDefaultWebSettings() {
        val webSettings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上开启混合模式加载
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
        }
        // Together these lay the page out at its own width and then scale it to fit the view.
        webSettings.loadWithOverviewMode = true;
        webSettings.useWideViewPort = true;
        // 允许js代码
        webSettings.javaScriptEnabled = true;
        // 允许 SessionStorage/LocalStorage 存储
        webSettings.domStorageEnabled = true;
        // 禁用放大缩小功能
        webSettings.displayZoomControls = false;
        webSettings.builtInZoomControls = false;
        // 禁用文字缩放
        webSettings.textZoom = 100;
        // 10M缓存
        webSettings.setAppCacheMaxSize((10 * 1024 * 1024).toLong());
        webSettings.setAppCacheEnabled(true);
        // The cache goes in an app-private directory named appcache.
        val appCacheDir =
            getDir("appcache", Context.MODE_PRIVATE).path;
        webSettings.setAppCachePath(appCacheDir);
        //允许WebView使用File协议
        webSettings.allowFileAccess = true;
        // 关闭WebView自动保存密码
        webSettings.savePassword = false;
        webSettings.loadsImagesAutomatically = true
    }


    /**
     * The buy dialog is offered only while this screen is still alive.
     */
    private fun canStartActivity(): Boolean = !isFinishing && !isDestroyed

    /**
     * Fills packageList, which the buy dialog's adapter shows and openVip searches for the
     * recommended package.
     */
    private suspend fun getVipPackage() {
        // Clearing first means a repeated call replaces the list instead of appending to it.
        packageList.clear()
        packageList.addAll(ApiServiceClient.apiService.getVipPackage().data)
        adapter.setNewInstance(packageList)
    }

    /**
     * Keeps the purchase notice for the "特权须知" link.
     */
    private suspend fun getVipNotice() {
        openVipHintStr = ApiServiceClient.apiService.getVipNotice().data
    }

    /**
     * Shows the VIP publicity text (HTML) in the page's web view.
     */
    private suspend fun getVipPublicize() {
        val html = ApiServiceClient.apiService.getVipPublicize().data
        setDefaultWebSettings()
        // With a null base URL, relative links in the HTML resolve against about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    /**
     * Opens the purchase sheet at the bottom of the screen.
     */
    private fun showVipPackage() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_buy_vip_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                // Slides the sheet up from its own height below its final spot to 0. For example,
                // a 600 px sheet starts 600 px low. The out animator runs the same path in
                // reverse.
                override fun createInAnimator(target: View): Animator =
                    ObjectAnimator.ofFloat(target, "translationY", target.height.toFloat(), 0f)

                override fun createOutAnimator(target: View): Animator =
                    ObjectAnimator.ofFloat(target, "translationY", 0f, target.height.toFloat())
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                // The grid is set up on every show, with three columns and the shared adapter, so
                // the packages from getVipPackage appear.
                override fun onShow(layer: Layer) {
                    layer.getView<RecyclerView>(R.id.recycler).apply {
                        layoutManager = GridLayoutManager(this@OpenVipActivity, 3)
                        adapter = this@OpenVipActivity.adapter
                    }
                }

                override fun onDismiss(layer: Layer) {
                }
            })
            .onClick(object : Layer.OnClickListener {
                // The WeChat row shows its check icon, hides the Alipay one and sets payType to 0.
                // The Alipay handler below mirrors this with 1.
                override fun onClick(layer: Layer, v: View) {
                    layer.getView<ImageView>(R.id.wxIcon).visibility = View.VISIBLE
                    layer.getView<ImageView>(R.id.aliPayIcon).visibility = View.GONE
                    payType = 0
                }

            }, R.id.wxPay)
            .onClick(object : Layer.OnClickListener {
                override fun onClick(layer: Layer, v: View) {
                    layer.getView<ImageView>(R.id.wxIcon).visibility = View.GONE
                    layer.getView<ImageView>(R.id.aliPayIcon).visibility = View.VISIBLE
                    payType = 1
                }

            }, R.id.aliPay)
            .onClick(VipPackageClickListener(this), R.id.pay)
            .show()
    }

    /**
     * Fetches the user's profile and fills the header. It runs on create and again after a
     * payment-success event.
     */
    private fun init() {

        viewModel.viewModelScope.launch(requestFailed) {
            val userInfo = ApiServiceClient.apiService.getUserIndex().data
            //用户头像电话号
            loadImage(url = userInfo.headImage, view = headImage)
            phone.text = userInfo.mobile
            // VIP users get renewal text with their end date. Other users get the upgrade text,
            // with "10个" shown in red.
            if (userInfo.vip) {
                //是vip 续费页面
                openVip.text = "立即续费，继续享尊享特权"
                vipHint.text = "${userInfo.vipEndTime}到期，请续费"
                vipIcon.setBackgroundResource(R.mipmap.ic_renewal)
            } else {
                //非vip 马上升级会员
                openVip.text = "立即升级会员，享尊贵特权"
                TextDecorator.decorate(vipHint, "升级会员赠送10个学习币！")
                    .setTextColor(R.color.red, "10个")
                    .build()
                vipIcon.setBackgroundResource(R.mipmap.ic_send_coin)
            }
        }
    }

    /**
     * An inner class, so it can read and set the activity's packageEntity and use its resources.
     */
    inner class VipPackageAdapter :
        BaseQuickAdapter<VipPackageEntity, BaseViewHolder>(R.layout.item_buy_vip_packapge) {
        override fun convert(helper: BaseViewHolder, item: VipPackageEntity) {
            helper.setText(R.id.month, "${item.month}个月").setText(R.id.money, "${item.price}")
            val container = helper.getView<ShapeLinearLayout>(R.id.container)
            // Packages are matched by id, so the highlight still applies when the list is reloaded
            // with new objects.
            if (packageEntity.id == item.id) {
                container.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.color_package))
                    ?.setShapeStrokeColor(resources.getColor(R.color.blue))?.into(container)
            } else {
                container.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.white))
                    ?.setShapeStrokeColor(resources.getColor(R.color.color_ddd))
                    ?.into(container)
            }
            // lastClickTime is local to this bind, so each rebind starts it at 0. The first tap
            // then always passes, because the current time minus 0 is far over 500 ms. After that,
            // taps on the same bound row within 500 ms of the previous tap are ignored.
            var lastClickTime = 0L
            helper.itemView.setOnClickListener {
                val curClickTime: Long = System.currentTimeMillis()
                val clickDuration = curClickTime - lastClickTime
                lastClickTime = curClickTime
                if (clickDuration < 500) return@setOnClickListener
                this@OpenVipActivity.packageEntity = item
                // Rebinding every row moves the highlight. For example, tapping the package with
                // id 5 gives it the blue stroke and turns every other row grey.
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Runs on the main thread, so init can be called directly. All other event states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.ALI_PAY_SUCCESS, EventMessage.EventState.WECHAT_PAY_SUCCESS -> {
                init()
            }
            else -> {
            }
        }
    }
}
