/*
 * Click listener for one question row of the fragment's ask adapter. A tap opens ResponseActivity
 * for that question's id, with the question shown and its answered flag passed along.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity
import org.jetbrains.anko.startActivity

class AskClickListener(
    private val adapter: TestFragment.AskAdapter,
    private val item: QuestionAskEntity
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The ?. skips the launch when the fragment has no activity, for example after it is
        // detached.
        adapter.fragment.activity?.startActivity<ResponseActivity>(
            "id" to item.id,
            "isShowQuestion" to true,
            "isAnswered" to item.isAnswered
        )
    }
}
