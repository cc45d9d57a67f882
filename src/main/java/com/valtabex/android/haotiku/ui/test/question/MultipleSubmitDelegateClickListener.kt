/*
 * Submits a multiple-choice answer. The answer and position go to the fragment's modify listener
 * with 0 as the third argument, the answer is stored on the question, and the submit button is
 * hidden. The fragment may then rebuild its content.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.google.gson.Gson

class MultipleSubmitDelegateClickListener(private val delegate: QuestionFragment.MultipleSubmitDelegate, private val answer: String, private val holder: QuestionFragment.MultipleSubmitVH) : OnClickListener {
    override fun onClick(view: View) {
        delegate.fragment.modifyQuestionListener!!.modifyQuestion(answer, delegate.fragment.position, 0)
        delegate.fragment.subDataBean.userAnswer = answer
        holder.submit.visibility = View.GONE
        // A wrong answer rebuilds the fragment unless it is in test mode. A right answer rebuilds
        // it when auto-next is off, and also in single mode.
        if (answer != delegate.fragment.subDataBean.answer) {
            if (!delegate.fragment.isTest) {
                delegate.fragment.initData()
            }
        } else {
            // When nothing is cached, the serialized default QuestionSettings(true, 3, false) is
            // read back, which has auto-next on.
            if (!Gson().fromJson(delegate.fragment.getLocalCache("question_setting", Gson().toJson(QuestionSettings(true, 3, false)))
                            , QuestionSettings::class.java).isAutoNext) {
                delegate.fragment.initData()
            }
            if (delegate.fragment.isSingle) {
                delegate.fragment.initData()
            }
        }
    }
}
