/*
 * Closes the current question screen and opens QuestionReport2Activity, passing the source id and
 * source from the activity's intent, the shared Question.dataBeans, and the timer view's current
 * text.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.widget.TextView
import com.valtabex.android.haotiku.R
import org.jetbrains.anko.internals.AnkoInternals

class AnswerHeaderClickListener(private val adapter:QuestionActivity.AnswerAdapter): View.OnClickListener
{
    override fun onClick(v: View?)
    {
        adapter.activity.finish()
        // The activity is finished first but is still used as the launch context and as the source
        // of the extras.
        AnkoInternals.internalStartActivity(adapter.activity, QuestionReport2Activity::class.java, arrayOf<Pair<String, Any?>>(
            "id" to adapter.activity.intent.getIntExtra("source_id", 0),
            "source" to adapter.activity.intent.getIntExtra("source", 0),
            "data" to Question.dataBeans,
            "time" to adapter.activity.findViewById<TextView>(R.id.timer).text.toString()))
    }
}
