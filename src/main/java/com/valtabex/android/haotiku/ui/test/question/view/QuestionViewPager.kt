/*
 * Lets the question pager turn off finger swiping and keep programmatic page changes. With
 * isScrollEnabled false, both overrides return false without calling super, so the pager neither
 * intercepts nor consumes touches.
 */
package com.valtabex.android.haotiku.ui.test.question.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the question pages. Swiping can be switched off with isScrollEnabled; the pager then
 * moves only through currentItem (answer card, auto-next).
 */
class QuestionViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isScrollEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isScrollEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = isScrollEnabled && super.onTouchEvent(ev)
}
