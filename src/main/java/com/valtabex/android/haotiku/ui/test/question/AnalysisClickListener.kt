/*
 * Shows the answer of the item at Question.curPosition2 in an alert, debounced through a
 * caller-supplied LongRef.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.alert

class AnalysisClickListener constructor(private val lastClick: Ref.LongRef,private val activity: QuestionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // ignore a click that follows the previous one within 500 ms
        val elapsed = System.currentTimeMillis() - lastClick.element
        // Updated before the check, so after a handled click at 1000 ms, clicks at 1300 and 1700
        // ms are both dropped.
        lastClick.element = System.currentTimeMillis()
        if (elapsed < 500) {
            return
        }
        activity.alert("当前答案解析:${Question.dataBeans[Question.curPosition2].answer}", null, AnalysisDialogBuilder).show()
    }
}
