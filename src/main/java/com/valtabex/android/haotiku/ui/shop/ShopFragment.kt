/*
 * Shows the shop screen: a banner carousel and a tabbed pager with one page per category, both
 * filled from ShopViewModel callbacks. onCreate registers for events and starts the banner and
 * category requests. Each callback finds its views through requireView and binds them. A
 * LOCATION_SUCCESS event runs getBookCategory again, which rebuilds the pages for the city in
 * Constant.CITY_NAME. onViewCreated wires the order and search entries, each with its own 500 ms
 * click guard.
 */
package com.valtabex.android.haotiku.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeLinearLayout
import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.shop.hot.SearchShopActivity
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.flyco.tablayout.SlidingTabLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ShopFragment : BaseFragment() {
    val mTitles = mutableListOf<String>()
    /**
     * Category ids in the same order as mTitles, read by the adapter's getItemId.
     */
    private val mTitleIds = mutableListOf<Int>()
    val mFragments = ArrayList<androidx.fragment.app.Fragment>()
    val bannerList = mutableListOf<String>(
        "http://img5.mtime.cn/mg/2020/02/14/125658.18334335.jpg",
        "http://img5.mtime.cn/mg/2020/02/14/125835.17370808.jpg",
        "http://img5.mtime.cn/mg/2019/12/31/095603.67112118.jpg"
    )
    /**
     * Kept in the fragment's ViewModelStore, so it is cleared, and its pending requests cancelled,
     * when the fragment is destroyed.
     */
    private val viewModel: ShopViewModel by lazy {
        ViewModelProvider(this).get(ShopViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clicks within 500 ms of the previous one are ignored
        var shopOrderLastClick = 0L
        view.findViewById<TextView>(R.id.shopOrder).setOnClickListener {
            // The last-click time is updated even when a click is ignored. With clicks at 1000,
            // 1300 and 1700 ms, the first opens the screen (interval from 0 is large), then 300
            // and 400 are both under 500, so the later two do nothing.
            val interval = System.currentTimeMillis() - shopOrderLastClick
            shopOrderLastClick = System.currentTimeMillis()
            if (interval < 500) {
                return@setOnClickListener
            }
            startActivity(ShopOrderActivity::class.java)
        }
        var searchLastClick = 0L
        // Same guard as the order button, with a separate timestamp so the two buttons don't block
        // each other.
        view.findViewById<ShapeLinearLayout>(R.id.searchLayout).setOnClickListener {
            val interval = System.currentTimeMillis() - searchLastClick
            searchLastClick = System.currentTimeMillis()
            if (interval < 500) {
                return@setOnClickListener
            }
            startActivity(SearchShopActivity::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shop_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here, as the other fragments do, so LOCATION_SUCCESS reaches onMessageEvent.
        registerEvent()
        viewModel.getShopBanner {
            // The server list replaces the default entries, one URL per item of it.data in the
            // same order, so a banner position also indexes it.data in the click handler.
            bannerList.clear()
            it.data.forEach {
                bannerList.add(it.url)
            }
            // Plays automatically, moving to the next image every 3000 ms.
            requireView().findViewById<Banner>(R.id.banner)
                .setImageLoader(BannerGlideImageLoader())
                .setImages(bannerList)

                .isAutoPlay(true)
                .setDelayTime(3000)
                .setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(position: Int) {
                        // A type value of 0 opens the target in WebActivity as its content; any
                        // other value opens it as a document path in DocumentWebPreviewActivity.
                        // The name is passed as the title in both cases.
                        if (it.data[position].type.value == 0) {
                            activity?.startActivity<WebActivity>(
                                "title" to it.data[position].name,
                                "content" to it.data[position].target
                            )
                        } else {
                            activity?.startActivity<DocumentWebPreviewActivity>(
                                "path" to it.data[position].target,
                                "title" to it.data[position].name
                            )
                        }
                    }
                })
                .start()
        }
        getBookCategory()
    }

    fun getBookCategory() {
        viewModel.getShopCategory(Constant.CITY_NAME) {
            // A reload replaces the categories of the previous city instead of adding to them.
            mTitles.clear()
            mTitleIds.clear()
            mFragments.clear()
            it.data.forEach {
                mTitles.add(it.name)
                mTitleIds.add(it.id)
                mFragments.add(ShopClassFragment.newInstance(it.id, it.name))
            }
            // mTitles, mTitleIds and mFragments grow together, one entry each per category, so
            // getPageTitle and getItem line up by position; getItemId is the category id, so the
            // pager does not keep the previous city's page at a position.
            requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).adapter =
                object : FragmentPagerAdapter(childFragmentManager, 0) {
                    // FragmentPagerAdapter calls this only when no fragment is already attached
                    // under the item id for this position; otherwise it reuses the attached
                    // fragment.
                    override fun getItem(position: Int): androidx.fragment.app.Fragment {
                        return mFragments[position]
                    }

                    override fun getCount(): Int {
                        return mFragments.size
                    }

                    override fun getItemId(position: Int): Long {
                        return mTitleIds[position].toLong()
                    }

                    override fun getPageTitle(position: Int): CharSequence? {
                        return mTitles[position]
                    }
                }
            // The tab layout takes its tab titles from the pager's adapter, so it is bound only
            // after the adapter has been set.
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewPager))
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, because getBookCategory's callback
     * works with the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        eventMessage.let {
            // Any state other than LOCATION_SUCCESS is ignored.
            when (it.state) {
                // Categories are requested again so they use Constant.CITY_NAME after location
                // succeeds.
                EventMessage.EventState.LOCATION_SUCCESS -> {//定位成功

                    getBookCategory()
                }
                else -> {}
            }
        }
    }
}
