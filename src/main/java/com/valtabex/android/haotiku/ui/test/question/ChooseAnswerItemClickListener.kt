package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer

/**
 * Same as ChooseAnswerClickListener: the tapped option goes straight to clickAnswer.
 */
class ChooseAnswerItemClickListener(private val delegate: QuestionFragment.QuestionChooseAnswerDelegate, private val item: QuestionChooseAnswer) : OnClickListener {
    override fun onClick(view: View) {
        delegate.clickAnswer(item)
    }
}
