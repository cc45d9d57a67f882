/*
 * Opens the error-correction screen for the fragment's current question, passing the question's
 * id.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.correction.TestPaperErrCorrectionActivity

import org.jetbrains.anko.startActivity

class ErrAnswerHintDelegateClickListener(private val delegate: QuestionFragment.ErrAnswerHintDelegate, private val holder: QuestionFragment.ErrAnswerHintVH) : OnClickListener {
    override fun onClick(view: View) {
        // The row's own item-view context starts the activity, not the fragment's activity.
        holder.itemView.context.startActivity<TestPaperErrCorrectionActivity>("id" to delegate.fragment.subDataBean.id)
    }
}
