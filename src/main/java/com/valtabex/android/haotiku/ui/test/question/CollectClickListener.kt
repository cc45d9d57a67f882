/*
 * Toggles the favourite state of the item at Question.curPosition2, debounced by a caller-supplied
 * LongRef. The flag and the icon change at once, then the matching viewModel request runs, and its
 * callback toasts the returned text and clears the loading indicator.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.widget.ImageView

import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.toast

class CollectClickListener constructor(private val lastClick: Ref.LongRef,private val  activity: QuestionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // ignore a click that follows the previous one within 500 ms
        val elapsed = System.currentTimeMillis() - lastClick.element
        // Reset on every click, including ignored ones.
        lastClick.element = System.currentTimeMillis()
        if (elapsed < 500) {
            return
        }
        // Cleared only inside the request callbacks below.
        activity.loading(true)
        if (Question.dataBeans[Question.curPosition2].collect) {
            // Flag and icon flip before the request, so the screen shows the new state while it is
            // still pending.
            Question.dataBeans[Question.curPosition2].collect = false
            val collectionIcon1 = activity.findViewById<ImageView>(R.id.collectionIcon)
            collectionIcon1.backgroundResource = R.mipmap.ic_not_collectoin
            activity.viewModel.removeFavorites(Question.dataBeans[Question.curPosition2].id, {
                activity.toast(it)
                activity.loading(false)
            })
        } else {
            Question.dataBeans[Question.curPosition2].collect = true
            val collectionIcon1 = activity.findViewById<ImageView>(R.id.collectionIcon)
            collectionIcon1.backgroundResource = R.mipmap.ic_collectioned
            activity.viewModel.favoritesQuestion(Question.dataBeans[Question.curPosition2].id, {
                activity.toast(it)
                activity.loading(false)
            })
        }
    }
}
