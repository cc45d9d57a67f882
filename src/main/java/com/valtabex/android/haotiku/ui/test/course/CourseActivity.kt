/*
 * Shows video courses as one tab page per category in App.courseCategoryList, with buttons for
 * search and my courses. Titles and fragments are both built from that same list in the same
 * order, so page i's title and its CourseFragment match. The adapter reads both lists by position.
 * Each of the three buttons keeps its own last-click time in a local captured by its listener, and
 * ignores taps within 500 ms of the previous one.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_course.*
import org.jetbrains.anko.startActivity

/**
 * @ Describe 视频课程
 */
class CourseActivity : BaseActivity() {
    /**
     * Read when the activity object is constructed, before onCreate fills mFragments from the same
     * list.
     */
    private val mTitles = App.courseCategoryList.map {
        it.name
    }
    private val mFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        setStatusBarDarkMode()

        // clicks within 500 ms of the previous one are ignored
        var backLastClick = 0L
        backLayout.setOnClickListener {
            val interval = System.currentTimeMillis() - backLastClick
            backLastClick = System.currentTimeMillis()
            if (interval >= 500) {
                onBackPressed()
            }
        }
        // One fragment per category, created from its id, in list order so it matches mTitles.
        App.courseCategoryList.forEach {
            mFragments.add(CourseFragment.newInstance(it.id))
        }
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, pages learn their visibility through
        // setUserVisibleHint rather than through limited lifecycle states.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return mTitles[position]
            }
        }

        tabLayout.setViewPager(viewPager)
        var searchLastClick = 0L
        searchLayout.setOnClickListener {
            // The time is recorded even when a tap is ignored, so a burst of rapid taps stays
            // suppressed. The first tap always passes because its interval is measured from 0.
            val interval = System.currentTimeMillis() - searchLastClick
            searchLastClick = System.currentTimeMillis()
            if (interval >= 500) {
                startActivity<SearchCourseActivity>()
            }
        }
        var myCourseLastClick = 0L
        myCourse.setOnClickListener {
            val interval = System.currentTimeMillis() - myCourseLastClick
            myCourseLastClick = System.currentTimeMillis()
            if (interval >= 500) {
                startActivity<MyCourseActivity>()
            }
        }
    }
}
