// Stand-in for RxPermissions 0.10.x (not served): checks runtime permissions and asks for the missing ones through a headless fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Emits true when all permissions are held and false when the activity is gone; otherwise it asks
 * for the missing ones through a reused or newly added headless fragment on the main thread.
 */
class RxPermissions private constructor(
    private val activity: () -> FragmentActivity?,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.activity }, { fragment.childFragmentManager })

    private var fragment: RxPermissionsFragment? = null

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (Looper.myLooper() == Looper.getMainLooper()) requestOnMain(permissions)
        else Observable.defer { requestOnMain(permissions) }.subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun requestOnMain(permissions: Array<out String>): Observable<Boolean> {
        val context = activity() ?: return Observable.just(false)
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return Observable.just(true)
        return headlessFragment().request(missing.toTypedArray())
    }

    private fun headlessFragment(): RxPermissionsFragment {
        fragment?.let { if (!it.isRemoving && !it.isDetached) return it }
        val manager = fragmentManager()
        val found = manager.findFragmentByTag(RxPermissionsFragment.TAG) as? RxPermissionsFragment
        return (found ?: RxPermissionsFragment().also {
            manager.beginTransaction().add(it, RxPermissionsFragment.TAG).commitAllowingStateLoss()
        }).also { fragment = it }
    }
}
