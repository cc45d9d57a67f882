/*
 * Opens the EditTextDialog instance for a comment and submits the entered text for the current
 * item with type 0, then toasts the reply message and posts a COMMENT_SUBMIT event with an empty
 * payload.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View

import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.widget.edit.EditTextDialog

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.toast

class CommentClickListener constructor(private val lastClick: Ref.LongRef,private val activity: QuestionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // ignore a click that follows the previous one within 500 ms
        val elapsed = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (elapsed < 500) {
            return
        }
        EditTextDialog.getInstance().initView(activity)
                .setButtonClickListener(object : EditTextDialog.ButtonClickListener {
                    override fun submitClick(s: String) {
                        // The item id is read when submitClick runs, not when the dialog opened,
                        // so it follows any change to Question.curPosition2 in between.
                        activity.viewModel.submitComment(s, Question.dataBeans[Question.curPosition2].id, 0,{
                            activity.toast(it.message)
                            postEvent(EventMessage.EventState.COMMENT_SUBMIT,"")
                        })
                    }
                }).showDialog()
    }
}
