package com.valtabex.android.haotiku.api

import com.valtabex.android.common.Constant
import com.valtabex.android.common.getDateFormatGson
import com.valtabex.android.common.getHttpLoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 客户端：地址取自 Constant.BASE_URL，每个请求带上登录的 token
 */
object ApiServiceClient {
    private var baseUrl = ""
    private lateinit var retrofit: Retrofit

    val apiService: ApiService
        @JvmName("apiService") get() = retrofit().create(ApiService::class.java)

    val loginApiService: LoginService
        get() = retrofit().create(LoginService::class.java)

    fun getApiService(): ApiService = apiService

    @Synchronized
    private fun retrofit(): Retrofit {
        if (baseUrl != Constant.BASE_URL) {
            baseUrl = Constant.BASE_URL
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    if (Constant.TOKEN.isBlank()) chain.proceed(request)
                    else chain.proceed(request.newBuilder().url(request.url.newBuilder()
                        .setQueryParameter("token", Constant.TOKEN).build()).build())
                }
                .addInterceptor(AppHttpInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .build()
            retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(getDateFormatGson())).build()
        }
        return retrofit
    }
}
