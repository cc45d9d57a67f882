/*
 * Forwards a click on an answer option to the delegate's clickAnswer, together with the option
 * bound at construction.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer

class ChooseAnswerClickListener(private val delegate: QuestionFragment.QuestionChooseAnswerDelegate, private val item: QuestionChooseAnswer) : OnClickListener {
    override fun onClick(view: View) {
        delegate.clickAnswer(item)
    }
}
