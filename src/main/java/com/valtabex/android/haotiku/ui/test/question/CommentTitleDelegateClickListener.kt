/*
 * Opens the full comment list for the fragment's current question, keyed by the question's id,
 * when the bound view is clicked.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import org.jetbrains.anko.startActivity

class CommentTitleDelegateClickListener(private val delegate: QuestionFragment.CommentTitleDelegate) : OnClickListener {
    override fun onClick(view: View) {
        delegate.fragment.activity?.startActivity<AllCommentActivity>("id" to delegate.fragment.subDataBean.id)
    }
}
