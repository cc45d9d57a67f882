/*
 * Click handler for one asked-question row that opens the response screen for that item with the
 * question body hidden.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity

import org.jetbrains.anko.startActivity

class AnsweringQuestionsItemClickListener(private val adapter: QuestionFragment.AnsweringQuestionsAdapter, private val item: QuestionAskEntity) : OnClickListener {
    override fun onClick(view: View) {
        // The item's isAnswered flag is passed through unchanged. When the fragment has no
        // attached activity, nothing opens.
        adapter.fragment.activity?.startActivity<ResponseActivity>("id" to item.id,"isShowQuestion" to false, "isAnswered" to item.isAnswered)
    }
}
