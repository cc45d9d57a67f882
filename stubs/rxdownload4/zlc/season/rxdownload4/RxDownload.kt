// Stand-in for RxDownload4 (zlc.season.rxdownload4): String.download()/file(), the transfer done by OkHttp.
package zlc.season.rxdownload4

import android.content.Context
import android.os.Environment
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

private val client by lazy { OkHttpClient() }

private fun appContext(): Context = Class.forName("android.app.ActivityThread")
    .getMethod("currentApplication").invoke(null) as? Context
    ?: throw IllegalStateException("no application context")

private fun saveDir(): File {
    val ctx = appContext()
    val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(ctx.filesDir, "download")
    dir.mkdirs()
    return dir
}

private fun fileName(url: String): String {
    val noFragment = url.substringBefore('#')
    val path = noFragment.substringBefore('?')
    val query = noFragment.substringAfter('?', "")
    val last = path.trimEnd('/').substringAfterLast('/').replace(Regex("[^A-Za-z0-9._\\-\\u4e00-\\u9fa5]"), "_")
    val base = last.ifEmpty { "download" }
    if (query.isEmpty() && last.isNotEmpty()) return base
    val tag = Integer.toHexString(url.hashCode())
    val dot = base.lastIndexOf('.')
    return if (dot > 0) base.substring(0, dot) + "_" + tag + base.substring(dot) else base + "_" + tag
}

fun String?.file(): File {
    requireNotNull(this) { "url is null" }
    return File(saveDir(), fileName(this))
}

/**
 * Every subscription fetches the whole body again over one connection and replaces any existing
 * target file. RxDownload4 itself can resume a download and split it into ranged parts over
 * several connections.
 */
fun String?.download(): Flowable<Progress> {
    val url = this
    return Flowable.create<Progress>({ emitter ->
        try {
            requireNotNull(url) { "url is null" }
            val target = url.file()
            val tmp = File(target.parentFile, target.name + ".download")
            val call = client.newCall(Request.Builder().url(url).build())
            emitter.setCancellable { call.cancel() }
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("empty body for $url")
                val total = body.contentLength()
                var done = 0L
                var lastEmit = 0L
                emitter.onNext(Progress(0L, total))
                body.byteStream().use { input ->
                    tmp.outputStream().use { out ->
                        val buf = ByteArray(8192)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            val now = System.currentTimeMillis()
                            if (now - lastEmit >= 200) {
                                lastEmit = now
                                emitter.onNext(Progress(done, total))
                            }
                        }
                    }
                }
                if (target.exists()) target.delete()
                if (!tmp.renameTo(target)) throw IOException("cannot write ${target.absolutePath}")
                emitter.onNext(Progress(done, if (total < 0) done else total))
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            if (!emitter.isCancelled) emitter.tryOnError(e)
        }
    }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
}
