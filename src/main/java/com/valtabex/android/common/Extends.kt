/*
 * Shared helpers used across the app, made of top-level functions and extensions on Context,
 * Activity, Fragment, View and a few value types. They cover date formatting with a new
 * SimpleDateFormat per call, Glide image loading, WeChat and Alipay payment, Baidu and AMap
 * navigation intents, and QQ and WeChat sharing from a bottom-sheet dialog. There is also input
 * validation with regexes and saving a view as a PNG file. Alipay runs its blocking call on an
 * RxJava IO thread and reports success through an EventBus event, not a return value. The wrappers
 * at the end forward to the extension forms under distinct JVM names.
 */
package com.valtabex.android.common

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.model.LatLng
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.gson.DateDeserializer
import com.valtabex.android.common.pay.PayResult
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.utils.DayUtils
import com.valtabex.android.common.utils.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.maning.mndialoglibrary.MProgressDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URISyntaxException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Logs at error level under the fixed tag "TAG", so every message from these helpers shares one
 * logcat tag.
 */
fun loge(msg: String) {
    Log.e("TAG", msg)
}

/**
 * Context的扩展 显示加载框
 */
fun Context.loading(show: Boolean) {
    // Shows the progress dialog for this context when show is true. Dismissal takes no context, so
    // hiding is not tied to the context that showed the dialog.
    if (show) {
        MProgressDialog.showProgress(this)
    } else {
        MProgressDialog.dismissProgress()
    }
}

/**
 * Context的扩展 显示加载框
 */
fun Context.loading(show: Boolean, msg: String) {
    if (show) {
        MProgressDialog.showProgress(this, msg)
    } else {
        MProgressDialog.dismissProgress()
    }
}

/**
 * 添加一个 SharedPreferences 缓存
 */
fun Context.localCache(key: String, defaultValue: Any) {
    // The value type decides how it is stored, and getLocalCache must later be called with a
    // default of the same type.
    SPUtils.put(this, key, defaultValue)
}

/**
 * 获取一个 SharedPreferences 缓存
 */
fun <T> Context.getLocalCache(key: String, defaultValue: T): T {
    // The cast to T is unchecked because of type erasure, so a stored value of another type fails
    // only later, where the caller uses it as T.
    return SPUtils.get(this, key, defaultValue) as T
}

/**
 * The body streams the file's bytes when the request is written, so the file must still exist at
 * send time. The form field is always named "file" and the part keeps the file's own name.
 */
fun fileToMultipartBodyPart(file: File): MultipartBody.Part {
    val requestFile = file
        .asRequestBody("multipart/form-data".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData(
        "file",
        file.name,
        requestFile
    )
}

/**
 * Each element must be a non-null String path, or the cast throws. Every part uses the same field
 * name "file", and an empty list gives an empty list.
 */
fun filesToMultipartBodyParts(list: List<Any?>): List<MultipartBody.Part> {
    val files = list.map {
        File(it as String)
    }
    return files.map {
        val requestFile = it
            .asRequestBody("multipart/form-data".toMediaTypeOrNull())
        MultipartBody.Part.createFormData(
            "file",
            it.name,
            requestFile
        )
    }
}

/**
 * Serializes with a default Gson through toJson, then wraps the text as a UTF-8 JSON request body.
 */
fun toRequestBody(any: Any): RequestBody {
    val json = toJson(any)
    return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}

fun toJson(any: Any): String {
    // A fresh default Gson is built on each call, so null fields are left out of the output.
    return Gson().toJson(any)
}

/**
 * Uses the current time in the default time zone, giving year-month-day such as "2020-03-15".
 */
fun getDate(): String {
    val time = Date(System.currentTimeMillis())
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    return formatter.format(time)
}

/**
 * Despite sharing the name getDate, this overload gives only year and month, for example
 * "2020-03", the same output as getDateToMonth.
 */
fun getDate(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM")
    return formatter.format(date)
}

fun getDateOfSecond(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return formatter.format(date)
}

fun getDateOfMinute(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
    return formatter.format(date)
}

fun getDateOfDay(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    return formatter.format(date)
}

fun formatDayTime(date: Date): String {
    val formatter = SimpleDateFormat("MM-dd HH:mm")
    return formatter.format(date)
}

/**
 * A null date returns an empty string at once.
 */
fun getFormatDate(date: Date?): String {
    //将date转为 日期 星期几 具体时间
    var item = date ?: return ""
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    val calendar = Calendar.getInstance()
    calendar.time = item
    // Calendar numbers Sunday as 1 and Saturday as 7, so subtracting 1 maps Monday to 1 through
    // Saturday to 6, and Sunday's 0 falls to the else branch.
    val dayNames = when (calendar[Calendar.DAY_OF_WEEK] - 1) {
        1 -> "(周一)"
        2 -> "(周二)"
        3 -> "(周三)"
        4 -> "(周四)"
        5 -> "(周五)"
        6 -> "(周六)"
        else -> "(周日)"
    }
    val s = simpleDateFormat.format(item)
    // The formatted text has one space between the date and time parts, so the weekday label is
    // inserted there. A Monday at 09:30 gives "yyyy-MM-dd (周一) 09:30".
    val split = s.split(" ")
    return "${split[0]} $dayNames ${split[1]}"
}

fun getDateOfYear(date: Date): String {
    val formatter = SimpleDateFormat("yyyy")
    return formatter.format(date)
}

fun getDateToMonth(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM")
    return formatter.format(date)
}

fun getTime(): String {
    val time = Date(System.currentTimeMillis())
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return formatter.format(time)
}

fun getTimer(currentTime: Int): String {
    // Turns a count of seconds into milliseconds since the epoch. Formatting in GMT then reads it
    // as a clock duration, so 3725 gives "01:02:05". There is no day field, so 90000 seconds shows
    // as "01:00:00".
    val mss = 1000 * currentTime
    val time = Date(mss.toLong())
    val formatter = SimpleDateFormat("HH:mm:ss")
    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return formatter.format(time)
}

//获取当前到目标时间剩余时间 单位（秒）
fun getTheRemainingTime(date: String): Int {
    // The target is midnight at the start of that day in the default time zone. The result is
    // negative once that moment has passed, and a string that doesn't parse throws ParseException.
    val targetDate = SimpleDateFormat("yyyy-MM-dd").parse(date)
    return ((targetDate.time - System.currentTimeMillis()) / 1000).toInt()
}

fun getArrayTime(currentTime: Int): List<String> {
    // Same conversion as getTimer, split into three strings. For example, 3725 gives ["01", "02",
    // "05"].
    val mss = 1000 * currentTime
    val time = Date(mss.toLong())
    val formatter = SimpleDateFormat("HH:mm:ss")
    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return formatter.format(time).split(":")
}

//时间差比较
fun compareTime(date: String): Int {
    // Compares only day-of-year numbers when both dates fall in the current year. Tomorrow gives 1
    // and today gives 0, and any date in another year gives -1.
    val calendar = Calendar.getInstance()
    calendar.time = Date(System.currentTimeMillis())
    val calendarTest = Calendar.getInstance()
    calendarTest.time = DayUtils.getDateFormat().parse(date)
    if (calendarTest.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
        return (calendarTest.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR))
    return -1
}

fun getTimeMinute(): String {
    val time = Date(System.currentTimeMillis())
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
    return formatter.format(time)
}

/**
 * 加载图片到ImageView
 * url 图片地址
 * view ImageView
 */
fun loadImage(url: Any?, view: ImageView) {
    // Center-crops into the view, with the same placeholder while loading and on error.
    val options = RequestOptions()
        .centerCrop()
        .placeholder(R.mipmap.ic_placeholder)
        .error(R.mipmap.ic_placeholder)
    Glide.with(view.context)
        .load(url ?: "")
        .apply(options)
        .into(view)
}

fun loadImageFitCenter(url: Any?, view: ImageView) {
    // Like loadImage, but scales the whole image to fit inside the view instead of cropping it.
    val options = RequestOptions()
        .fitCenter()
        .placeholder(R.mipmap.ic_placeholder)
        .error(R.mipmap.ic_placeholder)
    Glide.with(view.context)
        .load(url)
        .apply(options)
        .into(view)
}


/**
 * 加载图片到ImageView
 * url 图片地址
 * defaultImage 本地默认图片
 * view ImageView
 */
fun loadImage(url: Any?, defaultImage: Int, view: ImageView) {
    // The caller's drawable resource serves as both placeholder and error image.
    val options = RequestOptions()
        .centerCrop()
        .placeholder(defaultImage)
        .error(defaultImage)
    Glide.with(view.context)
        .load(url)
        .apply(options)
        .into(view)
}


private fun buildTransaction(type: String): String {
    // Tags a WeChat request with its type plus the current millisecond count. Two requests of one
    // type made in the same millisecond get the same tag.
    return type + System.currentTimeMillis()
}


fun wechatPay(iwxapi: IWXAPI, data: WxConfig) {
    // Copies each signed field from the server-provided WxConfig into a PayReq. sendReq only hands
    // the request to the WeChat app, so the payment outcome is not returned here.
    val payReq = PayReq()
    payReq.appId = data.appId
    payReq.partnerId = data.partnerId
    payReq.prepayId = data.prepayId
    payReq.nonceStr = data.nonceStr
    payReq.timeStamp = data.timeStamp
    payReq.packageValue = data.packageStr
    payReq.sign = data.sign
    iwxapi.sendReq(payReq)
}

fun Activity.aliPay(it: String): Disposable = Observable.create<Boolean> { emitter ->
    val alipay = PayTask(this)
    //调用支付接口，获取支付结果
    val result = alipay.payV2(it, true)
    val payResult = PayResult(result)
    val resultInfo = payResult.result
    val resultStatus = payResult.resultStatus
    loge("支付宝支付: $resultInfo, $resultStatus")
    // 判断resultStatus 为9000则代表支付成功
    if (TextUtils.equals(resultStatus, "9000")) {
        // The observable emits exactly one value and never completes. Only a true value leads to
        // an event; false is dropped silently.
        emitter.onNext(true)
    } else {
        emitter.onNext(false)
    }
}.subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
    .observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
    .subscribe({
        // Success is broadcast as an ALI_PAY_SUCCESS event with an empty payload. The empty error
        // consumer swallows any exception, and the returned Disposable lets the caller cancel the
        // wait.
        if (it) postEvent(EventMessage.EventState.ALI_PAY_SUCCESS, "")
    }, {})

fun Context.callPhone(phone: String) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
    // NEW_TASK flag lets a non-Activity context start it.
    val intent = Intent(Intent.ACTION_DIAL)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val data = Uri.parse("tel:$phone")
    intent.data = data
    this.startActivity(intent)
}


fun doubleScale2(value: Double): Double {
    // Going through toString keeps the decimal text as written. 2.675 becomes "2.675" and rounds
    // to 2.68, whereas a BigDecimal built straight from the double holds 2.67499… and would round
    // to 2.67.
    val bd = BigDecimal(value.toString())
    val bDouble = bd.setScale(2, RoundingMode.HALF_UP)
    return bDouble.toDouble()
}

fun isMobileNO(mobiles: String): Boolean {
    if (TextUtils.isEmpty(mobiles)) return false
    // Accepts exactly 11 digits: a leading 1, then one of 3, 5, 6, 7, 8 or 9, then nine more
    // digits. "13800000000" passes, while "14800000000" and a 10-digit number fail.
    return mobiles.matches("[1][356789]\\d{9}".toRegex())
}

fun isEventRegistered(any: Any): Boolean {
    // Lets callers check before registering or unregistering with the default EventBus.
    return EventBus.getDefault().isRegistered(any)
}

/**
 * 获取下载目录路径
 */
@Throws(IOException::class)
fun getDownloadDirPath(): String {
    // mkdirs also returns false when the directory already exists. In that case createNewFile
    // finds the path taken and returns false without changing anything.
    val downloadFile = File(Environment.getExternalStorageDirectory(), "qbs")
    if (!downloadFile.mkdirs()) {
        downloadFile.createNewFile()
    }
    return downloadFile.absolutePath
}

/**
 * 字节数转换为可读的大小（B、KB、MB、GB）
 */
fun byteToMB(size: Long): String {
    // gb is kb times mb, that is 1024 cubed.
    val kb: Long = 1024
    val mb = kb * 1024
    val gb = kb * mb
    // GB and MB use >=, but KB uses >, so exactly 1024 bytes prints "1024 B". 1536 gives "1.5 KB",
    // and anything over 100 in a unit drops the decimal, so 150 MB prints "150 MB". String.format
    // uses the default locale for the decimal mark.
    return if (size >= gb) {
        String.format("%.1f GB", size.toFloat() / gb)
    } else if (size >= mb) {
        val f = size.toFloat() / mb
        String.format(if (f > 100) "%.0f MB" else "%.1f MB", f)
    } else if (size > kb) {
        val f = size.toFloat() / kb
        String.format(if (f > 100) "%.0f KB" else "%.1f KB", f)
    } else {
        String.format("%d B", size)
    }
}

/**
 * 关闭软键盘
 */
fun Activity.closeSoftKeyInput() {
    // Hiding needs the window token of the focused view, so nothing happens when no view has
    // focus.
    if (currentFocus != null) {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * 显示软键盘
 */
fun Activity.showSoftKeyInput(editText: EditText) {
    // The keyboard is requested for editText, but only when some view in the activity already has
    // focus; otherwise this does nothing.
    if (currentFocus != null) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, 0)
    }
}

/**
 * 切换软键盘显示状态
 */
fun Activity.toggleSoftInput() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * activity!! throws if the fragment is not attached to an activity.
 */
fun Fragment.toggleSoftInput() {
    (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Fragment.closeSoftKeyInput() {
    // Same focus rule as the Activity version, with the same activity!! requirement that the
    // fragment is attached.
    if (activity!!.currentFocus != null) {
        val manager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * 去掉小数末尾多余的0和小数点
 */
fun subZeroAndDot(s: String): String {
    var result = s
    // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros and
    // ".50" is returned unchanged.
    if (result.indexOf(".") > 0) {
        // The $ anchor makes the lazy quantifier still take every trailing zero. "12.500" becomes
        // "12.5", and "12.000" becomes "12." before the next line removes the dot to give "12".
        result = result.replace("0+?$".toRegex(), "")
        result = result.replace("[.]$".toRegex(), "")
    }
    return result
}

fun <T> getEmptyList(): List<T> {
    // Returns a new ArrayList on each call, typed as a read-only List.
    return ArrayList<T>()
}


/**
 * Shared angle factor used by both toBD09 and fromBD09 for their small sine and cosine
 * corrections.
 */
val x_pi = PI * 3000.0 / 180.0

/**
 * 转换经纬度 （高德地图转成百度地图）
 */
fun toBD09(gg: LatLng): LatLng {
    // Treats the point in polar form: the radius z and angle theta each get a small correction.
    // Fixed offsets are then added to the resulting longitude and latitude.
    val x = gg.longitude
    val y = gg.latitude
    val z = sqrt(x * x + y * y) + 0.00002 * sin(y * x_pi)
    val theta = atan2(y, x) + 0.000003 * cos(x * x_pi)
    val bdLng = z * cos(theta) + 0.0065
    val bdLat = z * sin(theta) + 0.006
    return LatLng(bdLat, bdLng)
}


/**
 * 转换经纬度（百度转换成高德地图）
 */
fun fromBD09(bd: LatLng): LatLng {
    // Subtracts the offsets first and applies the corrections with opposite signs. It reverses
    // toBD09 approximately, not exactly.
    val x = bd.longitude - 0.0065
    val y = bd.latitude - 0.006
    val z = sqrt(x * x + y * y) - 0.00002 * sin(y * x_pi)
    val theta = atan2(y, x) - 0.000003 * cos(x * x_pi)
    val ggLng = z * cos(theta)
    val ggLat = z * sin(theta)
    return LatLng(ggLat, ggLng)
}

/**
 * 百度地图打开导航
 */
fun Activity.startBaiduMapNavi(
    endPoint_: LatLng,
    endName: String
) {
    try {
        // The destination is converted with toBD09 before it goes into the Baidu intent URI.
        val end = toBD09(endPoint_)
        val endPoint = "${end.latitude},${end.longitude}"
        // Intent.getIntent parses the intent URI and throws URISyntaxException if it is malformed.
        // startActivity throws ActivityNotFoundException when the app is missing, and each case
        // shows its own toast.
        startActivity(
            Intent.getIntent(
                "intent://map/direction?" +
                        "destination=latlng:${endPoint}|name:${endName}" +
                        "&mode=driving" +
                        "&src=某某公司" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
            )
        )
    } catch (e: URISyntaxException) {
        e.printStackTrace()
        toast("地址解析错误")
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        toast("您尚未安装百度地图app或app版本过低")
    }
}

fun Activity.startBaiduMapNavi(
    starPoint_: LatLng,
    endPoint_: LatLng,
    startName: String,
    endName: String
) {
    try {
        // Both endpoints are converted with toBD09. This overload asks for transit directions,
        // while the destination-only overload asks for driving.
        val start = toBD09(starPoint_)
        val startPoint = "${start.latitude},${start.longitude}"

        val end = toBD09(endPoint_)
        val endPoint = "${end.latitude},${end.longitude}"

        startActivity(
            Intent.getIntent(
                "intent://map/direction?" +
                        "origin=latlng:${startPoint}|name:${startName}&" +
                        "destination=latlng:${endPoint}|name:${endName}" +
                        "&mode=transit&" +
                        "src=某某公司" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
            )
        )
    } catch (e: URISyntaxException) {
        e.printStackTrace()
        toast("地址解析错误")
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        toast("您尚未安装百度地图app或app版本过低")
    }
}

/**
 * 调用高德地图
 * endName 终点名称
 * endPoint 终点 经纬度
 */
fun Activity.startGaoDeNavi(endPoint: LatLng, endName: String) {
    //终点信息(名称、纬度、经度)

    if (!isInstalled("com.autonavi.minimap")) {
        // Unlike the Baidu functions, installation is checked up front, so startActivity is not
        // expected to fail for a missing app.
        Toast.makeText(this, "请先下载安装高德地图客户端", Toast.LENGTH_SHORT).show()
        return
    }
    // The coordinates go into the URI as given, with no conversion, and endName is appended
    // without URL encoding. The dev and t values are fixed at 0.
    val stringBuffer = StringBuffer("androidamap://route?sourceApplication=").append("amap")
        .append("&dlat=").append(endPoint.latitude)
        .append("&dlon=").append(endPoint.longitude)
        .append("&dname=").append(endName)
        .append("&dev=").append(0)
        .append("&t=").append(0)
    val intent = Intent(
        "android.intent.action.VIEW",
        Uri.parse(stringBuffer.toString())
    )
    // Setting the package sends the intent only to that app instead of any handler of the scheme.
    intent.setPackage("com.autonavi.minimap")
    startActivity(intent)
}

fun Activity.startGaoDeNavi(
    startPoint: LatLng,
    endPoint: LatLng,
    startName: String,
    endName: String
) {
    if (!isInstalled("com.autonavi.minimap")) {
        Toast.makeText(this, "请先下载安装高德地图客户端", Toast.LENGTH_SHORT).show()
        return
    }
    // Same URI as the destination-only version, plus the start coordinates and start name.
    val stringBuffer = StringBuffer("androidamap://route?sourceApplication=").append("amap")
        .append("&slat=").append(startPoint.latitude)
        .append("&slon=").append(startPoint.longitude)
        .append("&dlat=").append(endPoint.latitude)
        .append("&dlon=").append(endPoint.longitude)
        .append("&sname=").append(startName)
        .append("&dname=").append(endName)
        .append("&dev=").append(0)
        .append("&t=").append(0)
    val intent = Intent(
        "android.intent.action.VIEW",
        Uri.parse(stringBuffer.toString())
    )
    intent.setPackage("com.autonavi.minimap")
    startActivity(intent)
}


/**
 * 判断是否安装目标应用
 * @param packageName 目标应用安装后的包名
 * @return 是否已安装目标应用
 */
fun Context.isInstalled(packageName: String): Boolean {
    //获取所有已安装程序的包信息
    val packageInfos = packageManager.getInstalledPackages(0)
    // Scans the whole installed-package list and compares names exactly, so the cost grows with
    // the number of installed apps.
    if (packageInfos != null) {
        for (info in packageInfos) {
            if (info.packageName.equals(packageName)) return true
        }
    }
    return false
}

/**
 * 分享弹窗（微信好友、朋友圈、QQ、QQ空间）
 */
fun Activity.showShareDialog(
    iwxapi: IWXAPI? = null,
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            /**
             * The default listener only shows a toast for each outcome. Passing a lambda replaces
             * it, and a new listener is built for each share.
             */
            override fun onComplete(p0: Any?) {
                toast("QQ分享成功")
            }

            override fun onCancel() {
                toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                toast("QQ分享失败")
            }
        }
    }
) {
    // Slides the sheet up from the bottom by its own height and back down on dismiss. Only the
    // cancel button is bound with onClickToDismiss, while the four share buttons are bound with
    // onClick.
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return ObjectAnimator.ofFloat(target, "translationY", target.height.toFloat(), 0f)
            }

            override fun createOutAnimator(target: View): Animator {
                return ObjectAnimator.ofFloat(target, "translationY", 0f, target.height.toFloat())
            }
        })
        .onClick({ _, _ ->
            shareWxMessage(iwxapi, title, description, imgUrl, webpageUrl, SendMessageToWX.Req.WXSceneSession)
        }, R.id.wxShare)
        .onClick({ _, _ ->
            shareWxMessage(iwxapi, title, description, imgUrl, webpageUrl, SendMessageToWX.Req.WXSceneTimeline)
        }, R.id.wxCircleShare)
        .onClick({ _, _ ->
            shareQQMessage(title, description, imgUrl, webpageUrl, appName, qqListener)
        }, R.id.qqShare)
        .onClick({ _, _ ->
            shareQZoneMessage(title, description, imgUrl, webpageUrl, appName, qqListener)
        }, R.id.qzoneShare)
        .onClickToDismiss(R.id.cancel)
        .show()
}

fun Fragment.showShareDialog(
    iwxapi: IWXAPI? = null,
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                activity?.toast("QQ分享成功")
            }

            override fun onCancel() {
                activity?.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                activity?.toast("QQ分享失败")
            }
        }
    }
) {
    // Same sheet as the Activity version, built on the fragment's activity.
    AnyLayer.dialog(activity)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return ObjectAnimator.ofFloat(target, "translationY", target.height.toFloat(), 0f)
            }

            override fun createOutAnimator(target: View): Animator {
                return ObjectAnimator.ofFloat(target, "translationY", 0f, target.height.toFloat())
            }
        })
        .onClick({ _, _ ->
            shareWxMessage(iwxapi, title, description, imgUrl, webpageUrl, SendMessageToWX.Req.WXSceneSession)
        }, R.id.wxShare)
        .onClick({ _, _ ->
            shareWxMessage(iwxapi, title, description, imgUrl, webpageUrl, SendMessageToWX.Req.WXSceneTimeline)
        }, R.id.wxCircleShare)
        .onClick({ _, _ ->
            shareQQMessage(title, description, imgUrl, webpageUrl, appName, qqListener)
        }, R.id.qqShare)
        .onClick({ _, _ ->
            shareQZoneMessage(title, description, imgUrl, webpageUrl, appName, qqListener)
        }, R.id.qzoneShare)
        .onClickToDismiss(R.id.cancel)
        .show()
}

/**
 * 分享到QQ好友
 */
fun Activity.shareQQMessage(
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                toast("QQ分享成功")
            }

            override fun onCancel() {
                toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                toast("QQ分享失败")
            }
        }
    }
) {
    // Bundles the share fields and creates a Tencent instance on every call. qqListener is invoked
    // here, so each share gets a new listener.
    val params = Bundle()
    params.putString("title", title)
    params.putString("targetUrl", webpageUrl)
    params.putString("summary", description)
    params.putString("imageUrl", imgUrl)
    params.putString("appName", appName)
    Tencent.createInstance(Constant.QQ_APP_ID, this)
        .shareToQQ(this, params, qqListener())
}

fun Fragment.shareQQMessage(
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                activity?.toast("QQ分享成功")
            }

            override fun onCancel() {
                activity?.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                activity?.toast("QQ分享失败")
            }
        }
    }
) {
    // Uses the fragment's activity for both the Tencent instance and the share call.
    val params = Bundle()
    params.putString("title", title)
    params.putString("targetUrl", webpageUrl)
    params.putString("summary", description)
    params.putString("imageUrl", imgUrl)
    params.putString("appName", appName)
    Tencent.createInstance(Constant.QQ_APP_ID, activity)
        .shareToQQ(activity, params, qqListener())
}

/**
 * 分享到QQ空间
 */
fun Activity.shareQZoneMessage(
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                toast("QQ空间分享成功")
            }

            override fun onCancel() {
                toast("QQ空间分享取消")
            }

            override fun onError(p0: UiError?) {
                toast("QQ空间分享失败")
            }
        }
    }
) {
    // Same fields as shareQQMessage, plus the cflag flag described below.
    val params = Bundle()
    params.putString("title", title)
    params.putString("targetUrl", webpageUrl)
    params.putString("summary", description)
    params.putString("imageUrl", imgUrl)
    params.putString("appName", appName)
    // 打开分享时自动打开QQ空间
    params.putInt("cflag", 1)
    Tencent.createInstance(Constant.QQ_APP_ID, this)
        .shareToQQ(this, params, qqListener())
}

fun Fragment.shareQZoneMessage(
    title: String = "",
    description: String = "",
    imgUrl: String = "",
    webpageUrl: String = "",
    appName: String = "好题库",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                activity?.toast("QQ空间分享成功")
            }

            override fun onCancel() {
                activity?.toast("QQ空间分享取消")
            }

            override fun onError(p0: UiError?) {
                activity?.toast("QQ空间分享失败")
            }
        }
    }
) {
    val params = Bundle()
    params.putString("title", title)
    params.putString("targetUrl", webpageUrl)
    params.putString("summary", description)
    params.putString("imageUrl", imgUrl)
    params.putString("appName", appName)
    // 打开分享时自动打开QQ空间
    params.putInt("cflag", 1)
    Tencent.createInstance(Constant.QQ_APP_ID, activity)
        .shareToQQ(activity, params, qqListener())
}

/**
 * 分享网页到微信
 * shareType 分享场景（好友、朋友圈）
 */
fun Activity.shareWxMessage(
    iwxapi: IWXAPI?,
    title: String,
    description: String,
    imgUrl: Any,
    webpageUrl: String,
    shareType: Int
) {
    // The image loads asynchronously, and the request is sent only after the bitmap arrives. If
    // loading fails, the empty onLoadFailed means nothing is sent and nothing is shown.
    val webPage = WXWebpageObject()
    webPage.webpageUrl = webpageUrl
    val options = RequestOptions().fitCenter()
    Glide.with(this)
        .asBitmap()
        .load(imgUrl)
        .apply(options)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The thumbnail is scaled to 120×150 and recycled inside bmpToByteArray once it
                // has been encoded.
                val thumb = Bitmap.createScaledBitmap(resource, 120, 150, true)
                val message = WXMediaMessage(webPage)
                message.title = title
                message.description = description
                message.thumbData = bmpToByteArray(thumb, true)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                req.message = message
                req.scene = shareType
                // A null iwxapi skips sending even after the image has loaded.
                iwxapi?.sendReq(req)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })
}

fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    // Encodes as PNG, so the quality argument has no effect. When needRecycle is true, the bitmap
    // is recycled after encoding and must not be used again.
    val output = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
        bmp.recycle()
    }
    // The bytes are copied out before the stream is closed, and closing a ByteArrayOutputStream
    // has no effect on that copy.
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 分享图片到微信
 */
fun shareWxBitmap(iwxapi: IWXAPI?, image: Bitmap, shareType: Int) {
    // The full image becomes the shared content, and a 120×120 copy becomes the thumbnail.
    val imgObj = WXImageObject(image)
    val message = WXMediaMessage()
    message.mediaObject = imgObj
    val bp = Bitmap.createScaledBitmap(image, 120, 120, true)
    // The caller's bitmap is recycled here, so the caller must not use it after this call.
    image.recycle()
    message.thumbData = bmpToByteArray(bp, true)
    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("img")
    req.message = message
    req.scene = shareType
    iwxapi?.sendReq(req)
}

fun Fragment.shareWxMessage(
    iwxapi: IWXAPI?,
    title: String,
    description: String,
    imgUrl: Any,
    webpageUrl: String,
    shareType: Int
) {
    // Same flow as the Activity version, but Glide is bound to the fragment's lifecycle.
    val webPage = WXWebpageObject()
    webPage.webpageUrl = webpageUrl
    val options = RequestOptions().fitCenter()
    Glide.with(this)
        .asBitmap()
        .load(imgUrl)
        .apply(options)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val thumb = Bitmap.createScaledBitmap(resource, 120, 150, true)
                val message = WXMediaMessage(webPage)
                message.title = title
                message.description = description
                message.thumbData = bmpToByteArray(thumb, true)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                req.message = message
                req.scene = shareType
                iwxapi?.sendReq(req)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })
}

fun postEvent(state: EventMessage.EventState, any: Any) {
    // Wraps the state and payload in one EventMessage. Only subscribers registered on the default
    // bus receive it.
    EventBus.getDefault().post(EventMessage(state, any))
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun Context.dip2px(dpValue: Float): Int {
    // Adding 0.5 before truncating rounds positive values to the nearest pixel. At density 3.0,
    // 1.5dp gives 4.5 + 0.5 = 5px.
    val scale = this.resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

fun getDateFormatGson() =
    GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()


/**
 * 验证身份证号码
 * @param idCard 居民身份证号码15位或18位，最后一位可能是数字或字母
 * @return 验证成功返回true，验证失败返回false
 */
fun isIDNumber(idCard: String?): Boolean {
    // Null and empty input return false before any regex work.
    if (idCard != null && "" != idCard) {
        val regularExpression =
            "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                    "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"

        //假设18位身份证号码:41000119910101123X  410001 19910101 123X
        //^开头
        //[1-9] 第一位1-9中的一个      4
        //\\d{5} 五位数字           10001（前六位省市县地区）
        //(18|19|20)                19（现阶段可能取值范围18xx-20xx年）
        //\\d{2}                    91（年份）
        //((0[1-9])|(10|11|12))     01（月份）
        //(([0-2][1-9])|10|20|30|31)01（日期）
        //\\d{3} 三位数字            123（第十七位奇数代表男，偶数代表女）
        //[0-9Xx] 0123456789Xx其中的一个 X（第十八位为校验值）
        //$结尾

        //假设15位身份证号码:410001910101123  410001 910101 123
        //^开头
        //[1-9] 第一位1-9中的一个      4
        //\\d{5} 五位数字           10001（前六位省市县地区）
        //\\d{2}                    91（年份）
        //((0[1-9])|(10|11|12))     01（月份）
        //(([0-2][1-9])|10|20|30|31)01（日期）
        //\\d{3} 三位数字            123（第十五位奇数代表男，偶数代表女），15位身份证不含X
        //$结尾
        var flag = idCard.matches(regularExpression.toRegex())
        // Only 18-character numbers get the checksum test; a 15-character number is judged by the
        // regex alone.
        if (flag && (idCard.length == 18)) {
            // 第18位校验值采用 sum%11 验证模式，系数和身份证前十七位一一对应
            try {
                //身份证前十七的数字集合
                val numbers = idCard.toCharArray()
                val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
                val checkCodeSet = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")

                //sum+=Ai*Wi
                var sum = 0
                var i = 0
                // Runs over the first 17 characters, which the regex has already limited to
                // digits. For the sample 41000119910101123X the weighted sum is 145, and 145 % 11
                // = 2 picks "X", which matches the last character.
                while (i < numbers.size - 1) {
                    sum += (numbers[i].toString()).toInt() * weights[i]
                    i++
                }

                //第十八位数字
                val verifyCode = numbers[numbers.size - 1]

                //获取校验值
                val checkCode = checkCodeSet[sum % 11]

                //校验
                return if (checkCode.toUpperCase() == verifyCode.toString().toUpperCase()) {
                    true
                } else {
                    println(
                        "身份证最后一位:"
                                + verifyCode.toString().toUpperCase() +
                                "错误,正确的应该是:" + checkCodeSet[sum % 11].toUpperCase()
                    )
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                println("异常:$idCard")
                return false
            }
        }
        return flag
    }
    return false
}

fun isSpecialChar(str: String): Boolean {
    // Returns true if any single character from the set, or a newline, carriage return or tab,
    // appears anywhere. "ab c" is true because of the space, while letters and digits alone give
    // false.
    val regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t"
    val p = Pattern.compile(regEx)
    val m = p.matcher(str)
    return m.find()
}

// 验证中文
fun isChineseStr(str: String): Boolean {
    // The pattern is compiled once and tested against one character at a time, so every character
    // must fall in the range. An empty string returns true because the loop never runs.
    val regex = "[\u4e00-\u9fa5]"
    val p = Pattern.compile(regex)
    for (c in str.toCharArray()) {
        if (!p.matcher(c.toString()).matches()) {
            return false
        }
    }
    return true
}

//先将其转换成日期，再转换成时间戳(毫秒)，然后进行毫秒的比较
/**
 * @param starTime 前面的时间
 * @param endString 需要对比的时间
 * @return 需要对比的时间晚于前面的时间返回true
 */
fun compareTwoTime(starTime: String?, endString: String?): Boolean {
    // Logs both inputs before parsing.
    loge("starTime: $starTime endString: $endString")
    var result = false
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
    try {
        // A null input becomes an empty string through orEmpty.
        val startDate = sdf.parse(starTime.orEmpty())
        // Only a strictly later end time gives true. Equal times, a missing time and any
        // ParseException leave the result false.
        val endDate = sdf.parse(endString.orEmpty())
        val diff = endDate.time - startDate.time
        if (diff > 0L) result = true
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return result
}

fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
    // BODY level logs the headers and full bodies of every request and response that goes through
    // this interceptor.
    val levelType = HttpLoggingInterceptor.Level.BODY
    return HttpLoggingInterceptor().setLevel(levelType)

}

/**
 * 获取视频的缩略图
 */
fun getVideoThumb(path: String): Bitmap {
    // Calling frameAtTime with no time argument lets the platform pick the frame.
    val media = MediaMetadataRetriever()
    media.setDataSource(path)
    return media.frameAtTime
}

/**
 * 防重复点击
 */
fun View.setSafeListener(action: () -> Unit) {
    // Each call to setSafeListener gets its own timestamp captured in the closure, so the first
    // click always runs.
    var lastClickT = 0L
    setOnClickListener {
        val nowT = System.currentTimeMillis()
        val clickInterval = nowT - lastClickT
        // The timestamp updates even on ignored clicks. Taps 400 ms apart keep being ignored after
        // the first because each interval is under 500 ms.
        lastClickT = nowT
        //如果两次点击间隔小于500毫秒，则不响应此方法
        if (clickInterval < 500) {
            return@setOnClickListener
        }
        action()
    }
}

fun BaseFragment.viewSaveToImage(title: String, view: View, func: () -> Unit = {}) {
    // Everything below runs only if the storage permission is granted; on denial func is never
    // called.
    RxPermissions(this)
        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe {
            if (it) {
                view.isDrawingCacheEnabled = true
                view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
                view.drawingCacheBackgroundColor = Color.WHITE

                val bitmap = loadBitmapFromView(view)
                var filePath = ""
                try {
                    // Without mounted external storage, the thrown exception skips the write. A
                    // failed write leaves filePath empty, and the toast then says the save failed.
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        throw java.lang.Exception("创建文件失败!")
                    }

                    // Writes title.png at the root of external storage, and FileOutputStream
                    // replaces any existing file of that name. If opening the stream throws, the
                    // outer catch runs with filePath still empty.
                    val file = File(Environment.getExternalStorageDirectory(), "$title.png")
                    val outStream = FileOutputStream(file)
                    filePath = file.absolutePath
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)
                        outStream.flush()
                        outStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        filePath = ""
                    }
                } catch (err: java.lang.Exception) {
                    err.printStackTrace()
                }
                // The result toast and func run after both a successful and a failed write.
                activity?.toast(if (filePath.isEmpty()) "保存失败" else "保存完成 -> $filePath")
                view.destroyDrawingCache()
                func()
            }
        }
}

fun loadBitmapFromView(v: View): Bitmap {
    // The view must already be laid out, because a zero width or height makes createBitmap throw.
    val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)//创建相同大小的图片
    val c = Canvas(b)
    // Filling with white first keeps transparent parts of the view from turning out transparent in
    // the saved image.
    c.drawColor(Color.WHITE)//绘制白色
    v.draw(c)//把控件绘制到图片上
    return b
}

fun getFontSize(level: Int): Int {
    // Levels 1 to 5 map to 13 plus 2 for each step above 1. Any other value, including 0 and
    // negatives, gets 23.
    when (level) {
        1 -> return 13;
        2 -> return 15;
        3 -> return 17;
        4 -> return 19;
        5 -> return 21;
        else -> return 23;
    }
}

fun numToLetter(index: Int): String {
    // Indexes 0 to 4 map to A to E. Every other index, including 5 and negatives, gives "F".
    when (index) {

        0 -> return "A";
        1 -> return "B";
        2 -> return "C";
        3 -> return "D";
        4 -> return "E";
        else -> return "F";
    }
}

/**
 * A null context gives a null result and no dialog.
 */
fun loading(context: Context?, show: Boolean) = context?.loading(show)

fun loading(context: Context?, show: Boolean, msg: String) = context?.loading(show, msg)

/**
 * The extension and this plain function compile to the same JVM parameter list, so each wrapper
 * below gets a distinct JVM name.
 */
@JvmName("localCacheOf")
fun localCache(context: Context, key: String, defaultValue: Any) = context.localCache(key, defaultValue)

@JvmName("getLocalCacheOf")
fun <T> getLocalCache(context: Context, key: String, defaultValue: T): T = context.getLocalCache(key, defaultValue)

@JvmName("closeSoftKeyInputOf")
fun closeSoftKeyInput(activity: Activity) = activity.closeSoftKeyInput()

/**
 * Lets any image source call loadImage on itself, with null passed through to the center-crop
 * version.
 */
@JvmName("loadImageInto")
fun Any?.loadImage(view: ImageView) = loadImage(this, view)

@JvmName("isMobileNumber")
fun String.isMobileNO() = isMobileNO(this)

@JvmName("loadBitmapOfView")
fun View.loadBitmapFromView() = loadBitmapFromView(this)

@JvmName("toJsonRequestBody")
fun Any.toRequestBody() = toRequestBody(this)

@JvmName("toJsonString")
fun Any.toJson() = toJson(this)

@JvmName("logeString")
fun String.loge() = loge(this)

@JvmName("postStateEvent")
fun EventMessage.EventState.postEvent(any: Any) = postEvent(this, any)

/**
 * Plain-function form of Activity.shareWxMessage that takes the activity as its first argument.
 */
@JvmName("shareWxMessageOf")
fun shareWxMessage(activity: Activity, iwxapi: IWXAPI?, title: String, description: String, imgUrl: Any, webpageUrl: String, shareType: Int) =
    activity.shareWxMessage(iwxapi, title, description, imgUrl, webpageUrl, shareType)
