/*
 * Uploads local files by HTTP PUT, one request per file, each under a new random name. It calls
 * back on the main thread with the matching addresses under Constant.DOMAIN. upload and
 * uploadListToStr both go through uploadList: the first takes the single address, the second joins
 * all addresses with commas.
 */
package com.valtabex.android.common.oss

import android.os.Handler
import android.os.Looper
import com.valtabex.android.common.Constant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * 文件上传到对象存储（Constant.END_POINT），回调文件在 Constant.DOMAIN 下的地址
 */
class Oss {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun upload(path: String, type: OSSUploadType, callback: (url: String) -> Unit) {
        uploadList(listOf(path), type) { callback(it[0]) }
    }

    fun uploadListToStr(paths: List<String>, type: OSSUploadType, callback: (urls: String) -> Unit) {
        uploadList(paths, type) { callback(it.joinToString(",")) }
    }

    fun uploadList(paths: List<String>, type: OSSUploadType, callback: (urls: List<String>) -> Unit) {
        // urls and left belong to one call and are only changed inside main.post, so every update
        // runs on the main thread and needs no lock.
        val urls = arrayOfNulls<String>(paths.size)
        var left = paths.size
        paths.forEachIndexed { index, path ->
            val file = File(path)
            // Example: IMAGE with "a.jpg" gives "image_<uuid>.jpg"; a file with no extension gets
            // ".bin".
            val name = type.name.lowercase() + "_" + UUID.randomUUID() + "." + file.extension.ifEmpty { "bin" }
            val media = (if (type == OSSUploadType.IMAGE) "image/" else "video/") + file.extension
            val request = Request.Builder().url(Constant.END_POINT.trimEnd('/') + "/" + name)
                .put(file.asRequestBody(media.toMediaTypeOrNull())).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}

                override fun onResponse(call: Call, response: Response) {
                    // The body is never read, so the response is closed at once; its status code
                    // can still be read afterwards.
                    response.close()
                    if (!response.isSuccessful) return
                    main.post {
                        // Writing by index keeps the addresses in the order of paths, whatever
                        // order the uploads finish in.
                        urls[index] = Constant.DOMAIN.trimEnd('/') + "/" + name
                        // The callback runs once, when the last success is counted.
                        if (--left == 0) callback(urls.map { it!! })
                    }
                }
            })
        }
    }
}
