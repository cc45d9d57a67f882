/*
 * Submits a free-text answer. Blank input shows a prompt and stops. Otherwise the text goes to the
 * modify listener with 10 as the third argument, and the fragment rebuilds.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import kotlin.text.isBlank

import org.jetbrains.anko.toast

class SummaryDelegateSubmitClickListener(private val delegate: QuestionFragment.SummaryDelegate, private val holder: QuestionFragment.SummarySubmitVH) : OnClickListener {
    override fun onClick(view: View) {
        if (holder.content.text.toString().isBlank()) {
            delegate.fragment.activity?.toast("请填写答案")
            return
        }
        // Only single mode also stores the text on the question object.
        if (delegate.fragment.isSingle) {
            delegate.fragment.subDataBean.userAnswer = holder.content.text.toString()
        }
        delegate.fragment.modifyQuestionListener!!.modifyQuestion(holder.content.text.toString(), delegate.fragment.position, 10)
        delegate.fragment.initData()
    }
}
