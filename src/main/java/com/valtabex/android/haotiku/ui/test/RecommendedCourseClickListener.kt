/*
 * Opens CourseDetailsActivity for one recommended course and ignores taps that come within 500 ms
 * of the previous tap. Every listener built with the same LongRef shares one debounce clock.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class RecommendedCourseClickListener(
    private val lastClick: Ref.LongRef,
    private val helper: BaseViewHolder,
    private val item: CourseEntity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val time = System.currentTimeMillis() - lastClick.element
        // The timestamp is updated even when the tap is ignored. A tap 400 ms after the last one
        // is dropped and restarts the 500 ms window.
        lastClick.element = System.currentTimeMillis()
        if (time < 500) {
            return
        }
        helper.itemView.context.startActivity<CourseDetailsActivity>("id" to item.id)
    }
}
