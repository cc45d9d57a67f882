/*
 * Shows two ranking pages in a ViewPager bound to a tab strip. Page 0 is RankFragment type 1 and
 * page 1 is type 2, and each page's tab title is taken from titles at the same index.
 */
package com.valtabex.android.haotiku.ui.test.rank

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_rank.*

class RankActivity : BaseActivity() {
    // The titles must stay in the same order and count as fragments, because getPageTitle looks up
    // titles by the page position.
    private val titles = arrayOf("做题量", "正确率")
    private val fragments = mutableListOf(
        RankFragment.newInstance(1),
        RankFragment.newInstance(2)
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)
        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        // With this behaviour, only the page on screen is moved to the resumed state, and the
        // pages beside it stop at started.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragments.size

            override fun getItem(position: Int): Fragment {

                return fragments[position]
            }
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // This is bound after the adapter is set, so the tab strip can read the page count and
        // titles.
        tabLayout.setViewPager(viewPager)
    }

}
