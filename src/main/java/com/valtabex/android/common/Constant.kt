/*
 * Holds state for the whole process that is set at runtime (login, token, device and storage
 * fields) next to fixed keys and request codes; the vars live only in memory.
 */
package com.valtabex.android.common

/**
 * 全局常量与登录状态
 */
object Constant {
    var IS_LOGIN = false
    var TOKEN = ""
    const val TOKEN_KEY = "token_key"
    const val USER_PHONE_KEY = "user_phone_key"
    var LOGIN_TIME = ""

    const val QQ_APP_ID = "qq_app_id"
    const val WECHAT_APP_ID = "wechat_app_id"

    const val IMAGE_REQUEST_CODE = 1
    const val VIDEO_REQUEST_CODE = 2
    const val VIDEO_RECORD_REQUEST_CODE = 4

    var CITY_NAME = ""
    var IMEI = ""
    var MODEL = ""

    /** 服务器地址，取自系统设置 haotiku.base.url */
    val BASE_URL: String
        get() = System.getProperty("haotiku.base.url", "http://localhost:8080/")

    const val JG_SEQUENCE = 1

    /**
     * Oss reads END_POINT and DOMAIN on every upload, so they must be set before anything is
     * uploaded.
     */
    var BUCKET_NAME = ""
    var END_POINT = ""
    var DOMAIN = ""
}
