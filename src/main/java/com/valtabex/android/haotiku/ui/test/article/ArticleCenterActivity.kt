/*
 * Shows one tab per entry of App.articleCategoryList, each page being an ArticleCenterFragment
 * built for that category's id. Titles and fragments come from the same list in the same order, so
 * a page index picks a matching title and fragment, and the tab strip is bound to the pager once
 * the adapter is set.
 */
package com.valtabex.android.haotiku.ui.test.article

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_article_center.*

class ArticleCenterActivity : BaseActionBarActivity() {
    // Built in list order, so mTitles[i] names the category whose fragment sits at mFragments[i].
    private val mTitles: List<String> = App.articleCategoryList.map { it.name }
    private val mFragments = ArrayList<Fragment>()
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ArticleViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_center)
        setActionBarTitle("文章中心")

        //初始化数据
        for (entity in App.articleCategoryList)
            // One page per category; an empty category list gives a pager with zero pages.
            mFragments.add(ArticleCenterFragment.newInstance(entity.id))

        viewPager.adapter = object :
            FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }
        }

        // Bound after the adapter is assigned, so the strip can read titles from getPageTitle.
        tabLayout.setViewPager(viewPager)
    }
}
