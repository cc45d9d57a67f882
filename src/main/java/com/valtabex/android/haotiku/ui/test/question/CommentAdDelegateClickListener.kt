/*
 * Handles a click on the comment-area advertisement. It reports the click for the first a6 entry,
 * then opens a screen chosen by that entry's linkTo code.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity

import org.jetbrains.anko.startActivity

class CommentAdDelegateClickListener(private val delegate: QuestionFragment.CommentAdDelegate) : OnClickListener {
    override fun onClick(view: View) {
        // The callback is empty, so the report's result is ignored and navigation does not wait
        // for it. a6 must hold at least one entry.
        delegate.fragment.viewModel.getAdvertiseClick(App.advertise!!.a6[0].id) {

        }
        // Codes 1, 2 and 4 open the VIP, course and document screens. Any other code only reports
        // the click.
        when (App.advertise!!.a6[0].linkTo) {
            1 -> {
                delegate.fragment.activity?.startActivity<OpenVipActivity>()
            }
            2 -> {
                // For code 2 the url field must parse as an integer, or toInt throws.
                delegate.fragment.activity?.startActivity<CourseDetailsActivity>("id" to (App.advertise!!.a6[0]).url.toInt())
            }
            4 -> {
                delegate.fragment.activity?.startActivity<DocumentWebPreviewActivity>("path" to (App.advertise!!.a6[0]).url, "title" to (App.advertise!!.a6[0]).title)
            }
        }
    }
}
