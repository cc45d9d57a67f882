/*
 * Receives every lifecycle event of the owner it is added to through one ON_ANY method, and that
 * method's body is empty.
 */
package com.valtabex.android.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * 页面生命周期日志
 */
class AppLifecycleObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onStateChanged() {
    }
}
