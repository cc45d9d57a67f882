// Stand-in for RxPermissions 0.10.x (not served): the headless fragment that asks the system and reports the answer.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

/**
 * Numbers requests cyclically from 1 to 255, replays queued ones in onCreate, and emits true only
 * if every result is granted; unknown codes are ignored.
 */
class RxPermissionsFragment : Fragment() {
    companion object {
        internal const val TAG = "RxPermissions"
    }

    private val pending = HashMap<Int, AsyncSubject<Boolean>>()
    private val queued = ArrayList<Pair<Int, Array<String>>>()
    private var nextRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        val waiting = ArrayList(queued)
        queued.clear()
        for ((code, permissions) in waiting) requestPermissions(permissions, code)
    }

    internal fun request(permissions: Array<String>): Observable<Boolean> {
        val code = nextRequestCode
        nextRequestCode = if (nextRequestCode >= 0xff) 1 else nextRequestCode + 1
        val subject = AsyncSubject.create<Boolean>()
        pending[code] = subject
        if (isAdded) requestPermissions(permissions, code) else queued.add(code to permissions)
        return subject
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val subject = pending.remove(requestCode) ?: return
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onComplete()
    }
}
