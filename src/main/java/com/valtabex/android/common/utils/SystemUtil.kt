/*
 * getIMEI returns the Settings.Secure ANDROID_ID value rather than a hardware IMEI; both getters
 * return "" instead of null.
 */
package com.valtabex.android.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * 设备信息
 */
object SystemUtil {
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getSystemModel(): String = Build.MODEL ?: ""
}
