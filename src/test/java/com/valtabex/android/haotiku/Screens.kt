/*
 * Top-level helpers shared by the screen tests: visibleTexts collects the non-blank texts of
 * visible text views, depth first. startedScreens drains an activity's queue of started intents
 * and drops Robolectric's own activities.
 */
package com.valtabex.android.haotiku

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** The texts a user sees under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The screens [activity] has started since the last call (the permission dialog left out). */
fun startedScreens(activity: Activity): List<String> =
    generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }
        .filter { !it.startsWith("org.robolectric") }.toList()
