/*
 * Tests the main activity shell against the stub server. It checks where a fresh start or a saved
 * login leads, how a second launcher start behaves, and how login requests end when the server
 * refuses, returns non-JSON or cannot be reached. Each test begins from Backend.reset, so no token
 * is stored and the login flags are false.
 */
package com.valtabex.android.haotiku.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.flyco.tablayout.CommonTabLayout
import com.valtabex.android.common.Constant
import com.valtabex.android.common.localCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.startedScreens
import com.valtabex.android.haotiku.visibleTexts
import android.content.Intent
import com.valtabex.android.haotiku.api.AppHttpInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    @Before
    fun setUp() = Backend.reset()

    @Test
    fun job01FreshStartOpensLoginAndMyTabSnapsBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(LoginActivity::class.java.name in startedScreens(main))

        // The tab bar is taken as the second child of the content layout's parent, and the click
        // goes to the third item inside the bar's first child.
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as CommonTabLayout
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // startedScreens already drained the queue above, so this list holds only what the tab
        // click started.
        assertEquals(listOf(LoginActivity::class.java.name), startedScreens(main))
        assertEquals(0, tabs.currentTab)
    }

    @Test
    fun job01SavedTokenShowsTabsAndLoadsHomeData() {
        Backend.savedLogin("13900000101")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Constant.IS_LOGIN)
        assertTrue(visibleTexts(main.window.decorView).containsAll(listOf("做题", "商城", "我的")))
        // The article categories arrive over the network, so the looper is pumped until the list
        // fills.
        assertTrue(Backend.idleUntil { App.articleCategoryList.isNotEmpty() })
        assertTrue(Constant.END_POINT.startsWith(Backend.server.baseUrl))
        // A valid token starts no login screen.
        assertEquals(emptyList<String>(), startedScreens(main))
    }

    @Test
    fun job01LauncherStartOverARunningTaskClosesAtOnce() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val second = Robolectric.buildActivity(MainActivity::class.java, launcher)
        // A launcher intent on an activity that is not the task root is the case in which setup
        // finishes it; the pause, stop and destroy afterwards complete its lifecycle.
        shadowOf(second.get()).setIsTaskRoot(false)
        assertTrue(second.setup().get().isFinishing)
        second.pause().stop().destroy()
    }

    @Test
    fun job04UnknownTokenOpensLogin() {
        // The stub server never issued this token, and the rejection is known only after the
        // request, hence the wait.
        RuntimeEnvironment.getApplication().localCache(Constant.TOKEN_KEY, "expired-token")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Backend.idleUntil { LoginActivity::class.java.name in startedScreens(main) })
    }

    @Test
    fun job04RefusedRequestShowsServerMessage() {
        Backend.server.createUser("13900000102", "123456")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13900000102")
        login.findViewById<EditText>(R.id.passwordEdit).setText("wrong-password")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" })
    }

    @Test
    fun job04NoNetworkOrAnAnswerThatIsNotJsonEndsTheRequestWithoutACrash() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val page = OkHttpClient.Builder().addInterceptor(AppHttpInterceptor()).build()
            .newCall(Request.Builder().url(Backend.server.baseUrl + "static/error.html").build()).execute()
        assertEquals(200, page.code)

        // From here on, the base URL points at a closed port until the next reset.
        Backend.offline()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13900000103")
        login.findViewById<EditText>(R.id.passwordEdit).setText("123456")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        // No dialog is left showing, and the screen stays open without a login.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        assertFalse(login.isFinishing || Constant.IS_LOGIN)
    }
}
