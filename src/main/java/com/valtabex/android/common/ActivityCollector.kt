/*
 * Keeps open activities in the order they were added, so the last entry counts as the current one.
 * Screens add themselves, and the Remover callback on the application drops each one when it is
 * destroyed. finishAll finishes whatever is still open and empties the list.
 */
package com.valtabex.android.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 管理打开的Activity
 */
object ActivityCollector {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        // The callback is registered whenever the list is empty, so after the list empties the
        // same Remover can be registered again; removing an activity twice does no harm.
        if (activities.isEmpty()) activity.application.registerActivityLifecycleCallbacks(Remover)
        // Removing first moves an activity that is already listed to the end instead of listing it
        // twice.
        activities.remove(activity)
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Throws NoSuchElementException when no activity is listed.
     */
    fun getCurrentActivity(): Activity = activities.last()

    fun finishAll() {
        activities.filter { !it.isFinishing }.forEach { it.finish() }
        activities.clear()
    }

    private object Remover : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            removeActivity(activity)
        }
    }
}
