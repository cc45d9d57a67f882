/*
 * Sends a thumbs-up for one comment through the view model, using the item's question id and
 * comment id.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.api.QuestionCommentEntity

import org.jetbrains.anko.toast

class CommentDelegateClickListener(private val delegate: QuestionFragment.CommentDelegate, private val item: QuestionCommentEntity) : OnClickListener {
    override fun onClick(view: View) {
        delegate.fragment.viewModel.thumbUp(item.questionId, item.id) {
            delegate.fragment.activity?.toast(it.message)
            // After each reply, the returned message is shown and the fragment's comments are
            // reloaded.
            delegate.fragment.getQuestionComment()
        }
    }
}
