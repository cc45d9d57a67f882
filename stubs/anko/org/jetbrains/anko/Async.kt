// Stand-in for Anko Commons 0.10.x (not served): doAsync on a background pool and uiThread back on the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T> internal constructor(internal val weakRef: WeakReference<T>)

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(ref) else AnkoAsyncPool.mainHandler.post { f(ref) }
    return true
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = AnkoAsyncPool.crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoAsyncPool.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t) ?: Unit
        }
    }
}

internal object AnkoAsyncPool {
    /**
     * In this stub the pool is an unbounded cached pool of daemon threads. Anko's
     * BackgroundExecutor is instead a scheduled pool sized at twice the processor count.
     */
    val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "anko-async").apply { isDaemon = true } }
    val mainHandler = Handler(Looper.getMainLooper())
    val crashLogger: (Throwable) -> Unit = { it.printStackTrace() }
}
