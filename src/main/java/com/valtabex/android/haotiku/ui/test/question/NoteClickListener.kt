/*
 * Follows the same flow as the comment listener, but the EditTextDialog is set up through an
 * EditOption and the text is submitted with type 2. After that, the reply message is toasted and
 * COMMENT_SUBMIT is posted.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View

import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.widget.edit.EditOption
import com.valtabex.android.common.widget.edit.EditTextDialog

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.toast

class NoteClickListener constructor(private val lastClick: Ref.LongRef,private val activity: QuestionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // ignore a click that follows the previous one within 500 ms
        val elapsed = System.currentTimeMillis() - lastClick.element
        // Stamped on every click, so a burst of taps spaced under 500 ms opens at most one dialog.
        lastClick.element = System.currentTimeMillis()
        if (elapsed < 500) {
            return
        }
        EditTextDialog.getInstance().initView(activity, EditOption(1,"请填写笔记","提交笔记"))
                .setButtonClickListener(object : EditTextDialog.ButtonClickListener {
                    override fun submitClick(s: String) {
                        // Type 2 here, where comments use 0; the id is read when submitClick runs.
                        activity.viewModel.submitComment(s, Question.dataBeans[Question.curPosition2].id, 2,{
                            activity.toast(it.message)
                            postEvent(EventMessage.EventState.COMMENT_SUBMIT,"")
                        })
                    }
                }).showDialog()
    }
}
