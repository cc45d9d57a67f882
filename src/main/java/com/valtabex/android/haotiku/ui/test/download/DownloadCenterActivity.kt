/*
 * Builds a tabbed download center with one page per entry of App.downloadCategoryList. Titles and
 * DownloadCenterFragment instances both come from that list in the same order, so pager position n
 * shows title n.
 */
package com.valtabex.android.haotiku.ui.test.download

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.flyco.tablayout.SlidingTabLayout

class DownloadCenterActivity :BaseActionBarActivity() {

    private val mTitles = App.downloadCategoryList.map { it.name }
    private val mFragments: ArrayList<Fragment> = ArrayList<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_center)
        setActionBarTitle("下载中心")

        App.downloadCategoryList.forEach  {
            mFragments.add(DownloadCenterFragment.newInstance(it.id))
        }

        // FragmentPagerAdapter keeps created pages in the fragment manager and only calls getItem
        // for a position it does not already hold. The prebuilt mFragments list supplies that
        // instance.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return mFragments.get(position)
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles.get(position)
            }
        }
        // setViewPager builds its tabs from the pager's adapter count and titles, so it has to run
        // after the adapter is assigned.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }





}
