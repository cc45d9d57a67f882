/*
 * Jumps the question pager to a tapped answer-card item and collapses the sliding answer panel. It
 * then brings the shared position fields in Question into line with the new page.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.ui.test.question.view.QuestionViewPager
import com.valtabex.android.haotiku.ui.test.question.view.SlidingUpPanelLayout

class AnswerItemClickListener(private val adapter:QuestionActivity.AnswerAdapter, private val item: AnswerCardEntity): View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // item.index is 1-based, while pager positions are 0-based: an index of 5 selects page 4.
        Question.curPosition = item.index - 1
        // Only the EXPANDED and ANCHORED states are changed to COLLAPSED. Any other panel state is
        // left as it is.
        if (adapter.activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) adapter.activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        else if (adapter.activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.ANCHORED) adapter.activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        adapter.activity.findViewById<QuestionViewPager>(R.id.questionViewPager).currentItem = Question.curPosition
        // After the jump, all three position fields hold the same page.
        Question.prePosition = Question.curPosition
        Question.curPosition2 = Question.curPosition
    }
}
