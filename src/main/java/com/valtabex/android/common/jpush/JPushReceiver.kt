/*
 * Handles JPush SDK broadcasts: each intent's extras are logged through printBundle, then the
 * intent action picks a branch. Only a custom message (MESSAGE_RECEIVED) does more than log: it
 * parses the EXTRA JSON and posts the QUESTION_VIDEO_REFRESH event state for codes 999 or 998 when
 * its time differs from Constant.LOGIN_TIME. Any exception in onReceive, such as from null extras
 * or unparsable JSON, is caught and dropped, which ends handling for that intent.
 */
package com.valtabex.android.common.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.helper.Logger
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loge
import com.valtabex.android.common.postEvent
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = JPushReceiver::class.java.simpleName
        /**
         * Builds one newline-prefixed key:value line per bundle entry for logging. Known JPush
         * keys are read with their typed getter, and other keys are read through the generic get.
         */
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {

                    // An empty or absent EXTRA adds no line, and the loop moves on to the next
                    // key.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Logger.i(TAG, "This message has no Extra data")
                        continue
                    }

                    try {
                        // EXTRA is expanded into one line per top-level JSON key, e.g.
                        // {"code":999} gives "key:cn.jpush.android.EXTRA, value: [code - 999]".
                        // Malformed JSON is logged, and the remaining keys are still printed.
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val extraKeys = json.keys()

                        while (extraKeys.hasNext()) {
                            val extraKey = extraKeys.next().toString()
                            sb.append("\nkey:" + key + ", value: [" +
                                    extraKey + " - " + json.optString(extraKey) + "]")
                        }
                    } catch (e: JSONException) {
                        Logger.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            return sb.toString()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Null extras make bundle!! throw, and the outer catch absorbs it, so such an intent
            // produces no log and no event.
            val bundle = intent.extras
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle!!))
            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId!!)

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                val message = bundle.getString("cn.jpush.android.MESSAGE")
                val extras = bundle.getString("cn.jpush.android.EXTRA")
                Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + extras)

                // optInt and optString fall back to 0 and an empty string, so a message without a
                // code never matches the when below.
                var jsonObject = JSONObject(extras);
                var code = jsonObject.optInt("code")
                var time = jsonObject.optString("time")
                // Messages whose time equals the stored login time are skipped. For example, code
                // 998 with a different time posts the refresh, while code 997 posts nothing.
                if (Constant.LOGIN_TIME != time) {
                    when (code) {
                        999, 998 ->
                            EventMessage.EventState.QUESTION_VIDEO_REFRESH.postEvent("视频刷新")
                    }
                }

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知")
                val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                var extras = bundle.getString("cn.jpush.android.EXTRA")
                var jsonObject = JSONObject(extras)

                ("极光推送: -------> " + extras).loge()
                var code = jsonObject.optInt("code")
                var bean = jsonObject.optString("notice")

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                Log.e(TAG, "[MyReceiver] 用户点击打开了通知")
                val extras = bundle.getString("cn.jpush.android.EXTRA")

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA")!!)
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // Connection state is read straight from the intent with false as the default,
                // unlike the other branches, which read from the bundle.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Logger.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            } else {
                Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.action!!)
            }
        } catch (e: Exception) {

        }

    }

}
