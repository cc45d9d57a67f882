/*
 * Shows two ReturnsFragment pages in a pager with sliding tabs, and the title and content depend
 * on the moneyType extra. onCreate sets the action bar title from moneyType, builds the fragment
 * list, installs a pager adapter over that list and then binds the tab layout to the pager. Tab
 * labels come from mTitles at the same index as mFragments.
 */
package com.valtabex.android.haotiku.ui.my.coin

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.flyco.tablayout.SlidingTabLayout

class ReturnsDetailsActivity : BaseActionBarActivity() {
    /**
     * This list matches mFragments by index: position 0 labels the fragment created with 2, and
     * position 1 labels the one created with 1.
     */
    private val mTitles = mutableListOf<String>("收入", "支出")
    private val mFragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_returns_details)
        // A missing extra defaults to 1, and any value other than 1 or 2 leaves the action bar
        // title unchanged.
        val moneyType = intent.getIntExtra("moneyType", 1)
        //moneyType	Int	1为金币，2为收益
        when (moneyType) {
            1 -> {
                setActionBarTitle("金币明细")
            }
            2 -> {
                setActionBarTitle("收益明细")
            }
        }

        mFragments.add(ReturnsFragment.newInstance(2, intent.getIntExtra("moneyType", 1)))
        mFragments.add(ReturnsFragment.newInstance(1, intent.getIntExtra("moneyType", 1)))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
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
        val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
        // This binds to the same pager whose adapter was set just above.
        tabLayout.setViewPager(findViewById(R.id.viewPager))
    }
}
