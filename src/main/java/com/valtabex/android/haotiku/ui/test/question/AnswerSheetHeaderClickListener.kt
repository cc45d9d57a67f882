/*
 * Finishes the host activity and opens the report screen. Unlike the other header listener, the
 * extras come from Question's shared fields, and nothing happens if the fragment has no activity.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import org.jetbrains.anko.startActivity

class AnswerSheetHeaderClickListener(private val adapter: QuestionActivity.AnswerSheetFragment.AnswerSheetAdapter): View.OnClickListener
{
    override fun onClick(v: View?)
    {
        adapter.fragment.activity?.finish()
        adapter.fragment.activity?.startActivity<QuestionReport2Activity>("id" to Question.sourceId, "source" to Question.source, "data" to Question.dataBeans, "time" to Question.timeStr)
    }

}
