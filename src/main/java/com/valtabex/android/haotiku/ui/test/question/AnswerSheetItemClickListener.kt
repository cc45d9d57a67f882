/*
 * Moves the shared position fields to the tapped card, converting its 1-based index to 0-based. It
 * then posts SWITCH_QUESTION for a listener elsewhere to switch the page.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.api.AnswerCardEntity

class AnswerSheetItemClickListener(private val item:AnswerCardEntity):View.OnClickListener
{
    override fun onClick(v: View?)
    {
        Question.curPosition = item.index-1
        Question.prePosition = Question.curPosition
        Question.curPosition2 = Question.curPosition
        postEvent(EventMessage.EventState.SWITCH_QUESTION, "")
    }
}
