/*
 * Shows two pages, each a RealTestPaperFragment built with index 0 or 1, in a ViewPager kept in
 * step with a tab strip titled from mTitles. Selecting a tab sets the pager's page and swiping to
 * a page sets the tab, so each control drives the other. Titles and fragments match by position,
 * so both lists must keep the same order and length.
 */
package com.valtabex.android.haotiku.ui.test.real

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.R
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_real_test_paper.*

class RealTestPaperActivity : BaseActivity() {
    private val mTitles = arrayOf(
            "历年真题", "考前押题")
    // Both fragments are built once, when the activity is created; index 0 sits under the first
    // title and index 1 under the second.
    private val mFragments: MutableList<RealTestPaperFragment> = mutableListOf(
            RealTestPaperFragment.newInstance(0), RealTestPaperFragment.newInstance(1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_test_paper)
        setStatusBarDarkMode()

        back_layout.setOnClickListener {
            finish() }
        tabLayout.setTabData(mTitles)
        // With this behavior only the visible page is resumed and the other is held at STARTED;
        // after recreation the pager may reuse restored fragments instead of calling getItem.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            // Tapping the already selected tab does nothing.
            override fun onTabReselect(position: Int) {}
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Without this, a swipe would change the page but leave the old tab highlighted.
            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
