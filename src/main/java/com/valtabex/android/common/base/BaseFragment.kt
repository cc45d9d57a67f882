/*
 * Provides a base fragment that collects RxJava disposables, coroutine jobs and EventBus
 * registration, and releases all three in onDestroy. Lazy loading is gated by two flags:
 * isPrepared, set by subclasses, and isUserVisible, set by setUserVisibleHint. lazyLoad runs once
 * both are true. It also wraps the progress dialog, SPUtils storage through the application
 * context, WeChat API setup, status bar styling and AutoSize density conversion on every resume.
 */
package com.valtabex.android.common.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.valtabex.android.common.Constant
import com.valtabex.android.common.utils.AndroidBottomSoftBar
import com.valtabex.android.common.utils.SPUtils
import com.valtabex.android.common.utils.SystemBarHelper
import com.maning.mndialoglibrary.MProgressDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.Objects

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat

import org.greenrobot.eventbus.EventBus

/**
 * 基本，业务无关的fragment定义
 */
open class BaseFragment : Fragment() {
    /**
     * Reading this before wxInit throws UninitializedPropertyAccessException.
     */
    lateinit var iwxapi: IWXAPI
        protected set
    protected var mCompositeDisposable = CompositeDisposable()

    // 在 onDestroy 中统一取消
    private val jobList = mutableListOf<Job>()

    /**
     * Subclasses set this once their views are ready; until then lazyLoad returns early.
     */
    protected var isPrepared = false
    protected var isUserVisible = false

    override fun onResume() {
        super.onResume()
        // requireNonNull throws NullPointerException if the fragment is no longer attached to an
        // activity.
        AutoSize.autoConvertDensityOfGlobal(Objects.requireNonNull(activity))
        AutoSizeCompat.autoConvertDensity(super.getResources(), 667f, false)
    }

    protected val applicationContext : Context
        get() {
            return Objects.requireNonNull<Context>(context).applicationContext
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint is read back after the super call; only becoming visible triggers lazyLoad,
        // while hiding just clears the flag.
        if (userVisibleHint) {
            isUserVisible = true
            lazyLoad()
        } else {
            isUserVisible = false
        }
    }

    protected open fun lazyLoad() {
        // The return only ends this body, so an override calling super still needs its own check
        // of both flags.
        if (!isPrepared || !isUserVisible) {
            return
        }

    }

    protected fun wxInit() {
        iwxapi = WXAPIFactory.createWXAPI(applicationContext, Constant.WECHAT_APP_ID)
        iwxapi.registerApp(Constant.WECHAT_APP_ID)
    }

    protected fun setStatusBar(view: View) {
        // activity!! throws if the fragment is detached.
        SystemBarHelper.immersiveStatusBar(activity!!, 0f)
        SystemBarHelper.setHeightAndPadding(activity, view)
        SystemBarHelper.setStatusBarDarkMode(activity!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes everything added so far but leaves the composite usable, unlike
        // dispose().
        mCompositeDisposable.clear()
        unregisterEvent()
        // Cancels every job added through addJob or dismissLoading.
        for (job in jobList) {
            job.cancel()
        }
    }

    protected fun setStatusBarMode(isDark: Boolean) {
        // The light status bar flag exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams
                .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // isDark false sets the light status bar flag for dark icons; true writes 0, which
            // clears every systemUiVisibility flag, not only that one.
            if (!isDark) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                window.decorView.systemUiVisibility = (0)
            }
        }
    }

    fun loge(msg: String) {
        Log.e(this.javaClass.simpleName, msg)
    }

    protected fun logi(msg: String) {
        Log.i(this.javaClass.simpleName, msg)
    }
    protected fun registerEvent(){
        // The isRegistered check makes repeated calls harmless, since EventBus rejects a second
        // registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    protected fun unregisterEvent(){
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
    protected fun addDisposable(disposable: Disposable){
        mCompositeDisposable.add(disposable)
    }

    protected fun loading(show:Boolean){
        if(show){
            MProgressDialog.showProgress(activity)
        }else{
            MProgressDialog.dismissProgress()
        }
    }

    protected fun dismissLoading(){
        // runBlocking returns the launched Job, but only after that child finishes, so the dialog
        // is already dismissed when this method returns.
        jobList.add( runBlocking {
            launch {
                MProgressDialog.dismissProgress()
            }
            })
    }

    protected fun loading(show:Boolean, msg:String){
        if(show){
            MProgressDialog.showProgress(activity, msg)
        }else{
            MProgressDialog.dismissProgress()
        }
    }

    protected fun addJob(job: Job){
        jobList.add(job)
    }

    fun localCache(key:String, defaultValue: Any){
        SPUtils.put(applicationContext, key, defaultValue)
    }

    fun <T> getLocalCache(key:String, defaultValue:T): T {
        // The unchecked cast means a stored value of a different type surfaces as
        // ClassCastException where the result is used.
        return SPUtils.get(applicationContext, key, defaultValue) as T
    }

    protected fun assistActivity(view: View){
        AndroidBottomSoftBar.assistActivity(view, activity)
    }

    fun startActivity(cls:Class<*>){
        val intent = Intent(applicationContext, cls)
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, because it is not
        // an activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }
}
