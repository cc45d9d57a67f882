/*
 * Click handler that opens the answer screen for the fragment's current question, passing its data
 * and its position in the list.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.answer.AnswerActivity

import org.jetbrains.anko.startActivity

class AnsweringQuestionsDelegateClickListener(private val delegate: QuestionFragment.AnsweringQuestionsDelegate) : OnClickListener {
    override fun onClick(view: View) {
        // A detached fragment has no activity, so the click then does nothing.
        delegate.fragment.activity?.startActivity<AnswerActivity>("data" to delegate.fragment.subDataBean, "position" to delegate.fragment.position)
    }
}
