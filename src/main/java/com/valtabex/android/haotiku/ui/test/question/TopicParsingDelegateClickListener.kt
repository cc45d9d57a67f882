/*
 * Opens the correction screen in parsing mode for the current question, passing the question's id
 * and its text explanation as content.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.correction.TestPaperErrCorrectionActivity

import org.jetbrains.anko.startActivity

class TopicParsingDelegateClickListener(private val delegate: QuestionFragment.TopicParsingDelegate, private val holder: QuestionFragment.TopicParsingVH) : OnClickListener {
    override fun onClick(view: View) {
        // A null textExplain falls back to an empty string, so the content extra is always a
        // String.
        holder.itemView.context.startActivity<TestPaperErrCorrectionActivity>("id" to delegate.fragment.subDataBean.id, "isParse" to true, "content" to (delegate.fragment.subDataBean.textExplain?.toString()
                ?: ""))
    }
}
