/*
 * Marks the summary question as unanswered: it reports the fixed unanswered label with 0 as the
 * third argument, then rebuilds the fragment.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

class SummaryDelegateUnansweredClickListener(private val delegate: QuestionFragment.SummaryDelegate, private val holder: QuestionFragment.SummarySubmitVH) : OnClickListener {
    override fun onClick(view: View) {
        // In single mode the typed text is still saved on the question.
        if (delegate.fragment.isSingle) {
            delegate.fragment.subDataBean.userAnswer = holder.content.text.toString()
        }
        delegate.fragment.modifyQuestionListener!!.modifyQuestion("未作答", delegate.fragment.position, 0)
        delegate.fragment.initData()
    }
}
