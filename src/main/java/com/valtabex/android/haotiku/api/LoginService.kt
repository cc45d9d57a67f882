/*
 * Declares the Retrofit endpoints for verification codes, login by password, WeChat code or SMS
 * code, registration, mobile checks and mobile binding. Retrofit generates the implementation, and
 * each suspend call makes one HTTP request and decodes the body into BaseResultEntity. The login,
 * register and binding calls return LoginEntity and share the device fields type, model and imei,
 * and all of them except bindingMobile also send time.
 */
package com.valtabex.android.haotiku.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginService {
    /**
     * Here type is an Int, while the login calls pass type as a String; the response data is a
     * String.
     */
    @GET("api/login/getVerficationCode")
    suspend fun getVerficationCode(
        @Query("mobile") mobile: String,
        @Query("type") type: Int
    ): BaseResultEntity<String>

    /** The password goes in the form body, never in the URL that logs and caches keep. */
    @FormUrlEncoded
    @POST("api/login/passwordLogin")
    suspend fun passwordLogin(
        @Query("loginName") loginName: String,
        @Field("password") password: String,
        @Query("type") type: String,
        @Query("model") model: String,
        @Query("imei") imei: String,
        @Query("time") time: String
    ): BaseResultEntity<LoginEntity>//登陆


    /**
     * This is a GET, so the code and the device fields all travel in the request URL.
     */
    @GET("api/login/weChatLogin")
    suspend fun weChatLogin(
        @Query("code") code: String,
        @Query("type") type: String,
        @Query("model") model: String,
        @Query("imei") imei: String,
        @Query("time") time: String
    ): BaseResultEntity<LoginEntity>//微信登陆


    /**
     * Unlike passwordLogin, this POST has no form body, so authCode and mobile go in the query
     * string.
     */
    @POST("api/login/smsLogin")
    suspend fun smsLogin(
        @Query("authCode") authCode: String,
        @Query("mobile") mobile: String,
        @Query("type") type: String,
        @Query("model") model: String,
        @Query("imei") imei: String,
        @Query("time") time: String
    ): BaseResultEntity<LoginEntity>//登陆


    /**
     * Same device fields as the login calls, plus password (in the form body) and authCode.
     */
    @FormUrlEncoded
    @POST("api/login/register")
    suspend fun register(
        @Query("authCode") authCode: String,
        @Query("mobile") mobile: String,
        @Field("password") password: String,
        @Query("type") type: String,
        @Query("model") model: String,
        @Query("imei") imei: String,
        @Query("time") time: String
    ): BaseResultEntity<LoginEntity>//注册

    //验证手机号
    @POST("api/login/verificationMobile")
    suspend fun verificationMobile(
        @Query("mobile") mobile: String,
    ): BaseResultEntity<Boolean>

    /**
     * Takes openId along with code and mobile, and sends no time parameter, unlike the login
     * calls.
     */
    @POST("api/login/bindingMobile")
    suspend fun bindingMobile(
        @Query("code") code: String,
        @Query("mobile") mobile: String,
        @Query("openId") openId: String,
        @Query("type") type: String,
        @Query("model") model: String,
        @Query("imei") imei: String
    ): BaseResultEntity<LoginEntity>
}
