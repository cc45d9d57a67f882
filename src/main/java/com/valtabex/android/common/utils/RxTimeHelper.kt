/*
 * countdown(3) emits 3, 2, 1, 0 one second apart on the main thread, starting at once; a negative
 * value emits only 0.
 */
package com.valtabex.android.common.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 倒计时：每秒发出剩余秒数，直到 0
 */
object RxTimeHelper {
    fun countdown(seconds: Int): Observable<Int> {
        val count = if (seconds < 0) 0 else seconds
        return Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map { count - it.toInt() }
            .take(count + 1L)
    }
}
