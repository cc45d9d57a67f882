/*
 * Hosts the app's three bottom tabs, restores the login state and the saved test area from the
 * local cache, and sends the user to LoginActivity while not logged in. The tab arrays feed a tab
 * layout that swaps fragments into R.id.content_layout, and its listener refuses the third tab
 * until IS_LOGIN is true. EventBus messages drive the rest: a login sets the push alias and asks
 * for a city when none is cached, and a logout resets the token and restarts the screens. A
 * connectivity receiver warns when the network drops, and two back presses within two seconds exit
 * the app.
 */
package com.valtabex.android.haotiku.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.valtabex.android.common.Constant.IS_LOGIN
import com.valtabex.android.common.Constant.JG_SEQUENCE
import com.valtabex.android.common.Constant.TOKEN
import com.valtabex.android.common.Constant.TOKEN_KEY
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.entity.TabEntity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.my.MyFragment
import com.valtabex.android.haotiku.ui.shop.ShopFragment
import com.valtabex.android.haotiku.ui.test.TestFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 首页
 */
class MainActivity : BaseActivity() {

    /**
     * Last tab the user was allowed onto; the select listener sets the layout back to it when the
     * third tab is refused.
     */
    private var currentTabIndex = 0

    /**
     * Titles, both icon arrays and mFragments are index-aligned, so index i in each describes the
     * same tab; the loop in onCreate reads the icon arrays by mTitles.indices, so they must match
     * its length and order.
     */
    private val mTitles = arrayOf("做题", "商城", "我的")
    private val mIconUnselectedIds =
        arrayOf(R.mipmap.icon_test_unselected, R.mipmap.icon_shop_unselected, R.mipmap.icon_my_unselected)
    private val mIconSelectedIds =
        arrayOf(R.mipmap.icon_test_selected, R.mipmap.icon_shop_selected, R.mipmap.icon_my_selected)
    private val mFragments = arrayListOf<Fragment>(TestFragment(), ShopFragment(), MyFragment())
    private val mTabEntities = ArrayList<CustomTabEntity>()

    /**
     * NewInstanceFactory.create builds a plain MainViewModel, not kept in this activity's
     * ViewModelStore; lazy defers this to the first city pick.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MainViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView for it to apply to this
        // window.
        setTheme(R.style.DefaultCityPickerTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //从桌面图标再次启动时，若已有任务栈则关闭多余的实例
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // Only a launcher MAIN intent on a non-root instance is closed; other starts, such
                // as the one after logout, go on.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }

        setStatusBarDarkMode()
        registerEvent()
        getPermissions()
        // Listens for CONNECTIVITY_ACTION broadcasts until onDestroy unregisters it.
        netWorkStateReceiver = NetworkChangeReceiver()
        registerReceiver(netWorkStateReceiver, IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })

        for (i in mTitles.indices) {
            mTabEntities.add(
                TabEntity(
                    mTitles[i],
                    mIconSelectedIds[i],
                    mIconUnselectedIds[i]
                )
            )
        }
        // Hands the fragments and container id to the tab layout, then shows tab 0 at start.
        tabLayout.setTabData(mTabEntities, this, R.id.content_layout, mFragments)
        tabLayout.currentTab = currentTabIndex
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    // Example: on tab 1 with IS_LOGIN false, tapping tab 2 shows a toast, opens
                    // login and sets the layout back to tab 1, leaving currentTabIndex at 1.
                    2 -> {
                        if (!IS_LOGIN) {
                            toast("请先登录")
                            startActivity<LoginActivity>()
                            tabLayout.currentTab = currentTabIndex
                            return
                        } else {
                            currentTabIndex = position
                        }
                    }
                    else -> {
                        currentTabIndex = position
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // A blank cached token means no session, so login opens; otherwise the saved area is
        // loaded, IS_LOGIN is set, and LOGIN_SUCCESS is posted for onMessageEvent to handle.
        TOKEN = getLocalCache(TOKEN_KEY, "")!!
        loge("登录: ${TOKEN.isNotBlank()}")
        if (TOKEN.isBlank()) {
            startActivity<LoginActivity>()
        } else {
            App.TEST_AREA_NAME = getLocalCache("test_area", "")!!
            IS_LOGIN = true
            postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
        }
        //刷新签到提示状态
        App.IS_SHOW_SIGN = getLocalCache("show_sign_hint", false)!!
        //刷新收藏提示状态
        App.IS_SHOW_COLLECTION = getLocalCache("show_collection_hint", false)!!
        //刷新错题提示状态
        App.IS_SHOW_WRONG = getLocalCache("show_wrong_hint", false)!!
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so leaving LoginActivity without logging in reopens
        // it.
        if (!IS_LOGIN) {
            startActivity<LoginActivity>()
        }

        // Reloaded so a test area cached while another screen was in front is picked up here.
        App.TEST_AREA_NAME = getLocalCache("test_area", "")!!
    }

    /**
     * Stays uninitialized when onCreate returns early for a duplicate launcher start.
     */
    private lateinit var netWorkStateReceiver: NetworkChangeReceiver

    override fun onDestroy() {
        super.onDestroy()
        // A launcher start on top of a running task finishes in onCreate before registering it.
        if (::netWorkStateReceiver.isInitialized) unregisterReceiver(this.netWorkStateReceiver)
    }

    /**
     * Inner so it can call the activity's getSystemService and toast.
     */
    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo means no default network; both that and an unavailable
            // network give the toast, while a regained connection shows nothing.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
                toast("当前网络不可用")
            }
        }
    }

    /**
     * MAIN delivery puts the handler on the UI thread, which the toasts and the CityPicker dialog
     * need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.LOGIN_SUCCESS -> {
                //登录成功
                doAsync {
                    if (IS_LOGIN) {
                        JPushInterface.setAlias(
                            this@MainActivity.applicationContext,
                            JG_SEQUENCE,
                            App.loginEntity?.user?.id.toString()
                        )
                    }
                }
                // The picker appears only when no test area is known yet.
                if (App.TEST_AREA_NAME.isBlank()) {
                    //选择城市
                    CityPicker.from(this@MainActivity)
                        .enableAnimation(true)
                        .setLocatedCity(LocatedCity("青岛市", "山东省", "0532"))
                        .setHotCities(App.hotCities)
                        .setOnPickListener(object : OnPickListener {
                            override fun onPick(position: Int, data: City?) {
                                // The area is cached and the globals are updated at once;
                                // saveUserCity's reply arrives later and only shows its message as
                                // a toast.
                                var cityStr = data!!.name
                                localCache("test_area", cityStr)
                                viewModel.saveUserCity(cityStr) {
                                    toast(it.message)
                                }
                                App.TEST_AREA_NAME = cityStr
                                App.loginEntity?.user?.cityName = cityStr
                                // Posts LOCATION_SUCCESS so that other subscribers learn the area
                                // has been chosen.
                                postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
                            }

                            override fun onCancel() {

                            }

                            override fun onLocate() {

                            }
                        }).show()
                }

            }
            // Same steps as LOGIN_SUCCESS: push alias, then a city prompt if no area is set.
            EventMessage.EventState.WECHAT_LOGIN_OK -> {
                // 微信登录结束
                doAsync {
                    if (IS_LOGIN) {
                        JPushInterface.setAlias(
                            this@MainActivity.applicationContext,
                            JG_SEQUENCE,
                            App.loginEntity?.user?.id.toString()
                        )
                    }
                }
                if (App.TEST_AREA_NAME.isBlank()) {
                    //选择城市
                    CityPicker.from(this@MainActivity)
                        .enableAnimation(true)
                        .setLocatedCity(LocatedCity("青岛市", "山东省", "0532"))
                        .setHotCities(App.hotCities)
                        .setOnPickListener(object : OnPickListener {
                            override fun onPick(position: Int, data: City?) {
                                var cityStr = data!!.name
                                localCache("test_area", cityStr)
                                viewModel.saveUserCity(cityStr) {
                                    toast(it.message)
                                }
                                App.TEST_AREA_NAME = cityStr
                                App.loginEntity?.user?.cityName = cityStr
                                postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
                            }

                            override fun onCancel() {

                            }

                            override fun onLocate() {

                            }
                        })
                        .show()
                }
            }
            // Clears the open activities and starts a new MainActivity, then blanks TOKEN in
            // memory and in the cache, so the next onCreate sees no session, and puts
            // LoginActivity on top.
            EventMessage.EventState.LOGOUT -> {
                clearAllActivity()
                startActivity<MainActivity>()
                IS_LOGIN = false
                TOKEN = ""
                localCache(TOKEN_KEY, TOKEN)
                startActivity<LoginActivity>()
            }
            else -> {
            }

        }
    }

    /**
     * Example: firstTime 0, press at t gives t - 0 >= 2000, so a toast and firstTime = t; a press
     * at t+1500 exits, and one at t+2500 shows the toast again.
     */
    private fun exitApp() {
        if (System.currentTimeMillis() - firstTime >= 2000) {
            toast("再按一次退出程序")
            firstTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }

    private var firstTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here, so it never reaches the default finish; other keys
        // pass to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
