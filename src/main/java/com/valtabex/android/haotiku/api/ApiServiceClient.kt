/*
 * Holds one pair of Retrofit services built from Constant.BASE_URL and rebuilds them lazily when
 * that constant changes. Both getters call services() first, so the lateinit fields are set before
 * they are read. requestFailed is a coroutine exception handler that closes the loading dialog on
 * any failure.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getDateFormatGson
import com.valtabex.android.common.getHttpLoggingInterceptor
import com.valtabex.android.common.loading
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.jetbrains.anko.toast
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 客户端：地址取自 Constant.BASE_URL，每个请求带上登录的 token
 */
object ApiServiceClient {
    /**
     * This is the address the current services were built for, and services() compares
     * Constant.BASE_URL with it on every getter call.
     */
    private var baseUrl = ""
    private lateinit var api: ApiService
    private lateinit var login: LoginService

    val apiService: ApiService
        get() {
            services()
            return api
        }

    val loginApiService: LoginService
        get() {
            services()
            return login
        }

    /** Builds the services again only when the address has changed. */
    @Synchronized
    private fun services() {
        if (baseUrl == Constant.BASE_URL) return
        // The token interceptor is added first, so AppHttpInterceptor and the logger both see the
        // URL that already carries the token.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // Constant.TOKEN is read on every request, so a login or logout takes effect
                // without a rebuild. setQueryParameter replaces any token parameter already on the
                // URL.
                if (Constant.TOKEN.isBlank()) chain.proceed(request)
                else chain.proceed(request.newBuilder().url(request.url.newBuilder()
                    .setQueryParameter("token", Constant.TOKEN).build()).build())
            }
            .addInterceptor(AppHttpInterceptor())
            .addInterceptor(getHttpLoggingInterceptor())
            .build()
        val retrofit = Retrofit.Builder().baseUrl(Constant.BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create(getDateFormatGson())).build()
        api = retrofit.create(ApiService::class.java)
        login = retrofit.create(LoginService::class.java)
        // This is written last, so if building throws, baseUrl keeps its old value and the next
        // getter call tries again.
        baseUrl = Constant.BASE_URL
    }
}

/**
 * Handed to each request's launch: a request that fails (no network, a timeout, an answer that is
 * not the envelope or has no data) skips its callback instead of crashing the app. It closes the
 * loading dialog that an answer would have closed and, when no answer came at all, says so.
 */
val requestFailed = CoroutineExceptionHandler { _, e ->
    val activity = runCatching { ActivityCollector.getCurrentActivity() }.getOrNull()
    // Runs for any failure. runCatching turns a failing getCurrentActivity into null, and only an
    // IOException adds the toast.
    loading(activity, false)
    if (e is IOException) activity?.toast("网络连接失败，请稍后重试")
}
