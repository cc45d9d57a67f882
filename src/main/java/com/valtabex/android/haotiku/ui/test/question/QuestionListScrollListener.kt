/*
 * On every scroll callback, posts a comment-visible event once the first visible row is past index
 * 4, and the invisible event otherwise.
 */
package com.valtabex.android.haotiku.ui.test.question

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent

class QuestionListScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // For example, a first visible position of 5 posts VISIBLE and 4 or less posts INVISIBLE,
        // so events repeat on each scroll.
        if (layoutManager.findFirstVisibleItemPosition() > 4) postEvent(EventMessage.EventState.TEST_COMMENT_VISIBLE, "")
        else postEvent(EventMessage.EventState.TEST_COMMENT_INVISIBLE, "")
    }
}
