package com.valtabex.android.haotiku

import android.os.Looper
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.localCache
import com.valtabex.stubserver.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared by the tests: the backend stand-in, started once, and a clean logged-out app state.
 */
object Backend {
    val server: StubServer by lazy {
        StubServer.start().also { System.setProperty("haotiku.base.url", it.baseUrl) }
    }

    /** Resets the process-wide state that survives between Robolectric tests. */
    fun reset() {
        System.setProperty("haotiku.base.url", server.baseUrl) // each Robolectric sandbox (graphics mode) has its own server
        ActivityCollector.finishAll()
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        App.loginEntity = null
        App.TEST_AREA_NAME = ""
    }

    /** A user that exists on the server, with its token saved the way the login screen saves it. */
    fun savedLogin(mobile: String, area: String = "青岛市"): String {
        val token = server.createUser(mobile, "123456")
        val context = RuntimeEnvironment.getApplication()
        context.localCache(Constant.TOKEN_KEY, token)
        context.localCache(App.TEST_AREA_KEY, area)
        return token
    }

    /** Runs the main looper (and with it the app's network callbacks) until [done] or the timeout. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
