/*
 * Shows the shop order screen: a ViewPager with four order-list tabs, each made by
 * ShopOrderFragment.newInstance with its own status number, and a customer-service button. The tab
 * strip takes its pages and titles from the pager's adapter.
 */
package com.valtabex.android.haotiku.ui.shop.order

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import kotlinx.android.synthetic.main.activity_shop_order.*
import org.jetbrains.anko.startActivity

class ShopOrderActivity : BaseActionBarActivity() {
    private val mTitles = mutableListOf("全部", "待发货", "待收货", "已完成")
    /**
     * Titles and fragments are paired by index in getPageTitle and getItem, so both lists must
     * keep the same length and order.
     */
    private val mFragments = arrayOf(ShopOrderFragment.newInstance(0), ShopOrderFragment.newInstance(1), ShopOrderFragment.newInstance(2), ShopOrderFragment.newInstance(4))


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_order)
        setActionBarTitle("商城订单")
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int) = mFragments[position]
            override fun getCount() = mFragments.size
            override fun getPageTitle(position: Int) = mTitles[position]
        }
        tabLayout.setViewPager(viewPager)
        var lastClick = 0L
        shop_customer.setOnClickListener {
            // Ignore clicks that follow the previous one within 500 ms
            val interval = System.currentTimeMillis() - lastClick
            // lastClick is updated even when a click is ignored. Taps at 0, 400 and 800 ms open
            // the page once, because each later tap is only 400 ms after the one before it.
            lastClick = System.currentTimeMillis()
            if (interval < 500) {
                return@setOnClickListener
            }
            // With no logged-in user, the nullable URL's toString() yields the text "null" as the
            // path.
            startActivity<DocumentWebPreviewActivity>("path" to App.loginEntity?.user?.customerServiceUrl.toString(), "title" to "商城客服")
        }
    }
}
