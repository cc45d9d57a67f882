/*
 * Picks what a click on an asked question's status does from the item's status code: open the
 * response screen, open it as bought, or offer a purchase.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity

import org.jetbrains.anko.startActivity

class AnsweringQuestionsStatusClickListener(private val adapter: QuestionFragment.AnsweringQuestionsAdapter, private val item: QuestionAskEntity) : OnClickListener {
    override fun onClick(view: View) {
        // Status values other than 1 and 2 match no branch, so the click does nothing.
        when (item.status) {
            1 -> {
                // Status 1 opens the response screen with the question shown.
                adapter.fragment.activity?.startActivity<ResponseActivity>("id" to item.id,"isShowQuestion" to true, "isAnswered" to item.isAnswered)
            }
            2 -> {
                // With status 2, an already bought item opens at once. Otherwise the fragment's
                // buy dialog is shown for this item.
                if (item.isBuy) {
                    adapter.fragment.activity?.startActivity<ResponseActivity>("id" to item.id,"isBuy" to true)
                } else {
                    adapter.fragment.showBuyAskDialog(item)
                }
            }
        }
    }
}
