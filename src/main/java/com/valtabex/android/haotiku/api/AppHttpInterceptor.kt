package com.valtabex.android.haotiku.api

import android.os.Handler
import android.os.Looper
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AppHttpInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response = chain.proceed(request)
        val source = response.body!!.source()
        // Pulls the whole body into memory so it can be parsed here and still read downstream.
        source.request(java.lang.Long.MAX_VALUE)
        val buffer = source.buffer()
        var charset = Charset.forName("UTF-8")
        val contentType = response.body!!.contentType()
        if (contentType != null) {
            // Falls back to UTF-8 when the content type names no charset.
            charset = contentType.charset(Charset.forName("UTF-8"))
        }

        // Read a copy of the body so the response itself stays consumable
        val gson = Gson()
        val result = try {
            gson.fromJson<BaseResultEntity<Any>>(buffer.clone().readString(charset), BaseResultEntity::class.java)
        } catch (e: JsonParseException) {
            null
        }

        val act = ActivityCollector.getCurrentActivity()
        loading(act, false)
        // Gson gives null for an empty body, and a body that is not JSON (an HTML error page, a
        // file) is read as none: such responses skip the code checks.
        if (result != null) {
            when(result.code){
                8007->{
                    // Not logged in: send the user to the login screen
                    Handler(Looper.getMainLooper()).post {
                        val activity = ActivityCollector.getCurrentActivity()
                        activity.startActivity<LoginActivity>()
                    }
                }
                500,
                9999->{
                    // Toasts need the main thread, and this interceptor may run on a worker
                    // thread.
                    Handler(Looper.getMainLooper()).post {
                        val activity = ActivityCollector.getCurrentActivity()
                        activity.toast(result.message)
                    }
                }
            }

        }

        // The response is always passed on unchanged, so callers still receive 8007 and error
        // bodies.
        return response
    }


}
