/*
 * Hosts a pager of three MyVideoFragment pages, created up front with arguments 0, 1 and 2, under
 * a tab strip. The adapter serves each page and its tab title straight from two parallel lists by
 * position, and the tab strip is bound to the pager after the adapter is set.
 */
package com.valtabex.android.haotiku.ui.my.video

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_my_video.*

class MyVideoActivity : BaseActionBarActivity() {
    // Indexed by the same position as mFragments, so both lists must keep equal length and order.
    private val mTitles = mutableListOf("审核中", "已通过", "未通过")
    private val mFragments = mutableListOf<Fragment>(
        MyVideoFragment.newInstance(0),
        MyVideoFragment.newInstance(1),
        MyVideoFragment.newInstance(2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_video)
        setActionBarTitle("上传视频")
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {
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
        tabLayout.setViewPager(viewPager)
    }
}
