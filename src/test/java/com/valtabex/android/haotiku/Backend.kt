/*
 * Holds the backend shared by the tests: a stub server started lazily on first use, plus helpers
 * that reset app-wide state, seed a saved login, cut the network and pump the main looper. A test
 * calls reset first, then optionally savedLogin or offline. It then uses idleUntil to wait for
 * network answers, which arrive as main-looper callbacks.
 */
package com.valtabex.android.haotiku

import android.app.Activity
import android.os.Looper
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.localCache
import com.valtabex.stubserver.StubServer
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Shared by the tests: the backend stand-in, started once, and a clean logged-out app state.
 */
object Backend {
    val server: StubServer by lazy { StubServer.start() }

    /**
     * Resets the process-wide state that survives between Robolectric tests. Each Robolectric
     * sandbox has its own server, so the address setting (one per JVM) is pointed at it every time.
     */
    fun reset(freshData: Boolean = true) {
        System.setProperty("haotiku.base.url", server.baseUrl)
        // The last test's event subscriptions are dropped and the data starts from the seed; answers
        // to its late requests land now, while its screens are still there. Then the screens are
        // destroyed, which ends their jobs (such as the permission request retried every second),
        // and what they started is dropped.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        if (freshData) server.resetData()
        // The condition never holds, so this always runs the full 300 ms and only drains pending
        // work.
        idleUntil(300) { false }
        while (true) {
            // runCatching treats a failing lookup the same as having no screen, which ends the
            // loop.
            val screen = runCatching { ActivityCollector.getCurrentActivity() }.getOrNull() ?: break
            runCatching { ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, screen, "performDestroy") }
            // The screen is removed even when destroy failed, so the loop cannot keep getting the
            // same one back.
            ActivityCollector.removeActivity(screen)
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Pops every queued start request, so the next test sees only the screens it starts
        // itself.
        while (app.nextStartedActivity != null) Unit
        ShadowToast.reset()
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        App.loginEntity = null
        App.TEST_AREA_NAME = ""
    }

    /** A user that exists on the server, with its token saved the way the login screen saves it. */
    fun savedLogin(mobile: String, area: String = "青岛市"): String {
        // The token goes only into the local cache, so Constant.TOKEN and IS_LOGIN stay unset
        // until the app or the test sets them.
        val token = server.createUser(mobile, "123456")
        val context = RuntimeEnvironment.getApplication()
        context.localCache(Constant.TOKEN_KEY, token)
        context.localCache(App.TEST_AREA_KEY, area)
        return token
    }

    /** Points the app at a port where nothing listens, as when the network is down, until the next reset. */
    fun offline() = System.setProperty("haotiku.base.url", "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/")

    /** Runs the main looper (and with it the app's network callbacks) until [done] or the timeout. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper by 100 ms of simulated time, checks done, then sleeps
            // 20 ms of real time so background network threads can post their results; the
            // deadline is measured in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        // A final check after the deadline lets a result that arrived during the last sleep still
        // count.
        return done()
    }
}
