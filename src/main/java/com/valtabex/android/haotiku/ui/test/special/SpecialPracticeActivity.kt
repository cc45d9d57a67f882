/*
 * Shows two practice tabs in a ViewPager, each backed by a fragment made once with the activity.
 * The pager adapter serves fragments and titles by the same position, so mTitles and mFragments
 * must keep equal length and matching order.
 */
package com.valtabex.android.haotiku.ui.test.special

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.flyco.tablayout.SlidingTabLayout

class SpecialPracticeActivity : BaseActionBarActivity() {
    private val mTitles = arrayOf("模块练习", "知识点练习")
    /**
     * Index 0 is module practice and index 1 is knowledge-point practice, matching mTitles.
     */
    private val mFragments = arrayListOf<Fragment>(ModulePracticeFragment(), KnowledgePointFragment())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_practice)
        setActionBarTitle("专项练习")
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }
        }
        // Bound after the adapter is set so the tabs can read page titles from it.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById(R.id.viewPager))
    }
}
