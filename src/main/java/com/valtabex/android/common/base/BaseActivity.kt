/*
 * Provides a shared base activity that other screens extend for screen setup, runtime permissions,
 * one-shot location, WeChat login and payment, Alipay, event posting and swipe-back. onCreate sets
 * theme, portrait orientation, immersive status bar and ActivityCollector registration, then
 * builds the location client that location() later configures and starts. Rx subscriptions and
 * coroutine jobs passed to addDisposable and addJob are held until onDestroy clears them, destroys
 * the location client and unregisters from EventBus. wxInit must run before wxLogin or wxPay,
 * since both dereference iwxapi with !!.
 */
package com.valtabex.android.common.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.AppLifecycleObserver
import com.valtabex.android.common.Constant
import com.valtabex.android.common.R
import com.valtabex.android.common.aliPay
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.utils.AndroidBottomSoftBar
import com.valtabex.android.common.utils.SystemBarHelper
import com.valtabex.android.common.utils.SystemUtil
import com.valtabex.android.common.wechatPay
import com.gw.swipeback.SwipeBackLayout
import com.gw.swipeback.WxSwipeBackLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

open class BaseActivity : AppCompatActivity() {
    /**
     * Stays null until wxInit runs, so wxLogin and wxPay throw a NullPointerException if called
     * earlier.
     */
    var iwxapi: IWXAPI? = null
        protected set
    /**
     * Created in initLocationClient during onCreate; location() dereferences it with !!, so it
     * must not be called before onCreate.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Assigned in onCreate right after super.onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRxPermissions: RxPermissions
        protected set
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * One option object is shared: initLocationClient sets mode, interval, address, timeout and
     * cache, and location() adds the once-location flags before handing it to the client.
     */
    private val mClientOption: AMapLocationClientOption = AMapLocationClientOption()
    /**
     * Every job passed to addJob is cancelled in onDestroy; finished jobs are not removed, so the
     * list only grows until then.
     */
    private val jobs: MutableList<Job> = ArrayList()


    /**
     * Requests both location permissions and gets one combined boolean. On true, it configures a
     * single fix and passes the nullable AMapLocation to listener. On false, listener is never
     * called.
     */
    fun location(listener: (AMapLocation?) -> Unit) {
        val disposable = mRxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loge("定位权限 -> $it" )
                if (it) {

                    // Asks for a single fix instead of repeating at the configured interval.
                    mClientOption.isOnceLocation = true
                    mClientOption.isOnceLocationLatest = true
                    //设置参数
                    mLocationClient!!.setLocationOption(mClientOption)
                    mLocationClient!!.setLocationListener(AMapLocationListener { aMapLocation -> listener(aMapLocation) })
                    mLocationClient!!.startLocation()
                }
            }
        // Held so that onDestroy disposes a permission request that is still pending.
        addDisposable(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and orientation are set before super.onCreate so they are in place when the window
        // is created. For a translucent or floating activity on O and later, the override below
        // drops this portrait request, and fixOrientation resets the stored orientation to
        // unspecified instead.
        setTheme(R.style.CommonAppTheme)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating(this)) {
                fixOrientation(this)
            }
        }
        super.onCreate(savedInstanceState)
        mRxPermissions = RxPermissions(this)
        SystemBarHelper.immersiveStatusBar(this, 0f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.BLACK)
        }
        // Registration here is what lets clearAllActivity finish this activity later.
        ActivityCollector.addActivity(this)
        lifecycle.addObserver(AppLifecycleObserver())
        //初始化定位
        initLocationClient()
    }

    /**
     * 获取权限
     */
    protected fun getPermissions() {
        // Chains two prompts. If phone state and camera are granted, IMEI and model go into
        // Constant and location permission is asked next. If they are denied, phone state alone is
        // asked again. The final boolean picks the branch below: for example, phone and camera
        // granted but location denied gives false, so the toast and retry run.
        val disposable = mRxPermissions
            .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
            .flatMap {
                return@flatMap if (it) {
                    Constant.IMEI = SystemUtil.getIMEI(this)
                    Constant.MODEL = SystemUtil.getSystemModel()
                    mRxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                } else {
                    mRxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                }
            }
            .subscribe {
                if (it) {
                    // Waits 1 second before locating. When the location gives no city (null, or
                    // blank on a failed fix), the city falls back to 临沂市, and LOCATION_SUCCESS is
                    // posted either way.
                    addJob(GlobalScope.launch {
                        delay(1000)
                        location { l ->
                            loge("当前定位城市 -> ${l?.city}")
                            Constant.CITY_NAME = l?.city?.ifBlank { null } ?: "临沂市"
                            postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
                        }
                    })
                } else {
                    // Runs on Main for the toast; each retry calls getPermissions again, adding
                    // another job and disposable, and repeats every second until the result is
                    // true.
                    addJob(GlobalScope.launch(Dispatchers.Main) {
                        toast("请允许好题库获取定位、相机、手机识别码等相关权限，好题库仅在正常流程中使用")
                        delay(1000)
                        getPermissions()
                    })
                }
            }

        addDisposable(disposable)
    }

    /**
     * For translucent or floating activities on O and later, every orientation request is ignored,
     * including the one made in onCreate.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating(this)) {
                return
            }
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    /**
     * Reads the Window styleable array and calls ActivityInfo.isTranslucentOrFloating through
     * reflection; any exception is printed and the result stays false, so the activity is treated
     * as opaque.
     */
    open fun isTranslucentOrFloating(activity: Activity): Boolean {
        var isTranslucentOrFloating = false
        try {
            val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window")[null] as IntArray
            val ta = activity.obtainStyledAttributes(styleableRes)
            val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            method.isAccessible = true
            isTranslucentOrFloating = method.invoke(null, ta) as Boolean
            method.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    /**
     * Sets the private mActivityInfo.screenOrientation to unspecified through reflection. Returns
     * true on success and false if reflection fails; onCreate ignores the result.
     */
    open fun fixOrientation(activity: Activity): Boolean {
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field[activity] as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 修复软键盘与底部tab结合的bug
     * @param view
     * @param activity
     */
    protected fun assistActivity(view: View, activity: Activity) {
        AndroidBottomSoftBar.assistActivity(view, activity)
    }

    /**
     * Applies the immersive status bar, lets SystemBarHelper adjust height and padding of the
     * given view, then switches the bar to dark mode.
     */
    protected fun setStatusBar(view: View) {
        SystemBarHelper.immersiveStatusBar(this, 0f)
        SystemBarHelper.setHeightAndPadding(this, view)
        SystemBarHelper.setStatusBarDarkMode(this)
    }

    /**
     * Only fills in the shared option; the client receives it when location() calls
     * setLocationOption. The interval is 10000 ms (10 s) and the HTTP timeout 60000 ms (60 s).
     */
    private fun initLocationClient() {
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        //设置定位间隔,单位毫秒
        mClientOption.interval = 10000


        //设置是否返回地址信息
        mClientOption.isNeedAddress = true

        //设置网络请求超时时间
        mClientOption.httpTimeOut = 60000L

        //关闭缓存机制
        mClientOption.isLocationCacheEnable = false
    }

    /**
     * 设置状态栏和文字颜色为黑色
     */
    protected fun setStatusBarDarkMode() {
        SystemBarHelper.setStatusBarDarkMode(this)
    }

    /**
     * 设置状态栏浅色和深色
     */
    protected fun setStatusBarMode(isDark: Boolean) {
        // Does nothing below M. isDark false sets LIGHT_STATUS_BAR; true sets VISIBLE. Both
        // assignments replace all earlier systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            //允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (!isDark) {
                //设置状态栏字体为深色，SDK23以上可用
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                //设置状态栏字体为浅色
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    /**
     * Runs each time resources are fetched; the second call converts density with 667 as the
     * design size and false for isBaseOnWidth, so it is based on height.
     */
    override fun getResources(): Resources {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources()) //如果没有自定义需求用这个方法
        AutoSizeCompat.autoConvertDensity(super.getResources(), 667.0f, false)
        return super.getResources()
    }

    /**
     * 添加订阅事件
     */
    fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }


    protected fun addJob(job: Job) {
        jobs.add(job)
    }

    override fun onDestroy() {
        // Clearing disposables and cancelling jobs here stops pending permission requests, the
        // delayed location call and permission retries from running after the activity is gone.
        super.onDestroy()
        mCompositeDisposable.clear()
        mLocationClient?.onDestroy()
        for (job in jobs) {
            job.cancel()
        }
        unregisterEvent()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the global density whenever the activity returns to the foreground.
        AutoSize.autoConvertDensityOfGlobal(this) //如果没有自定义需求用这个方法
    }

    fun loge(msg: String) {
        // Tags with the runtime subclass name, so logs show which screen wrote them.
        Log.e(javaClass.simpleName, msg)
    }

    protected fun logi(msg: String) {
        Log.i(javaClass.simpleName, msg)
    }

    /**
     * 注册eventBus
     */
    protected fun registerEvent() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 注销eventBus
     */
    protected fun unregisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 发送事件
     *
     * @param state
     * @param event
     */
    fun postEvent(state: EventMessage.EventState, event: Any) {
        // Wraps state and payload in one EventMessage; getPermissions posts an empty string as
        // payload.
        EventBus.getDefault().post(EventMessage(state, event))
    }

    protected fun wxInit() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        iwxapi!!.registerApp(Constant.WECHAT_APP_ID)
    }

    /**
     * 微信登录
     */
    protected fun wxLogin() {
        val req = SendAuth.Req()
        // Requests the snsapi_userinfo scope; the login result does not come back through this
        // method.
        req.scope = "snsapi_userinfo"
        iwxapi!!.sendReq(req)
    }

    /**
     * 微信支付
     */
    fun wxPay(wxConfig: WxConfig) {
        wechatPay(iwxapi!!, wxConfig)
    }

    /**
     * 支付宝支付
     */
    fun alipay(payJson: String) {
        // aliPay returns a Disposable, which is kept so onDestroy disposes it.
        addDisposable(
            aliPay(
                payJson
            )
        )
    }

    /**
     * 设置侧滑返回
     */
    protected fun setSwipeBack(directionMode: Int, isSwipeFromEdge: Boolean) {
        val mSwipeBackLayout = SwipeBackLayout(this)
        mSwipeBackLayout.setDirectionMode(directionMode)
        mSwipeBackLayout.setSwipeFromEdge(isSwipeFromEdge)
        // 180 of 255 alpha for the shadow behind the sliding page.
        mSwipeBackLayout.setMaskAlpha(180) //设置半透明阴影
        mSwipeBackLayout.setSwipeBackFactor(0.5f)
        mSwipeBackLayout.attachToActivity(this)
    }


    /**
     * 设置微信的侧滑滑动返回到起始页
     */
    protected fun setWxSwipeBack() {
        var mSwipeBackLayout: SwipeBackLayout
        // API 18 gets the plain SwipeBackLayout; every other level gets WxSwipeBackLayout with the
        // same settings.
        if (Build.VERSION.SDK_INT == 18) {
            mSwipeBackLayout = SwipeBackLayout(this)
        } else {
            mSwipeBackLayout = WxSwipeBackLayout(this)
        }
        mSwipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT)
        mSwipeBackLayout.setSwipeFromEdge(true)
        mSwipeBackLayout.setMaskAlpha(180) //设置半透明阴影
        mSwipeBackLayout.setSwipeBackFactor(0.5f)
        mSwipeBackLayout.attachToActivity(this)
    }
    /**
     * 启动Activity
     *
     * @param cls 要启动的Activity类，如MainActivity.class
     */
    fun startActivity(cls: Class<*>) {
        // Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK because it is
        // not an activity context.
        val intent = Intent(applicationContext, cls)
        //如果Intent对象附加的信息是以"NEW_TASK"启动，那么在启动该Intent指定的Activity时，会首先寻找是否已经有该Activity的实例在运行，
        //如果有，则直接将该实例激活，并且将Intent对象递交给它；如果没有，则会在新的栈中创建该Actviity实例。
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }

    /**
     * 关闭所有Activity
     */
    fun clearAllActivity() {
        // Finishes every activity that registered in onCreate through ActivityCollector.
        ActivityCollector.finishAll()
    }

}
