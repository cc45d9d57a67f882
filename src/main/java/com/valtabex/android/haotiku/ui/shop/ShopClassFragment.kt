/*
 * Shows one category's books as a paged, two-column staggered list that can be refreshed by
 * swiping and extended by scrolling to the end. onViewCreated sets up the list and then calls
 * onRefresh, which clears the list, resets pageNo and calls getData. getData asks the view model
 * for the next page, and its callback either replaces or appends the rows. The category id and
 * name arrive in the fragment arguments written by newInstance, which getData and the item click
 * handler read.
 */
package com.valtabex.android.haotiku.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.Constant
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.MallBookEntity
import com.valtabex.android.haotiku.ui.shop.detail.ShopDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.cancelChildren
import org.jetbrains.anko.internals.AnkoInternals

class ShopClassFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TYPE = "type"
        private const val TYPE_NAME = "type_name"

        /**
         * The id and name are stored under TYPE and TYPE_NAME, which getData and the click handler
         * read back with !!, so create the fragment through this method.
         */
        fun newInstance(categoryId: Int, categoryName: String): ShopClassFragment {
            val fragment = ShopClassFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, categoryId)
            bundle.putString(TYPE_NAME, categoryName)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Last page requested, where 0 means none yet. getData increments it before asking, so after a
     * refresh the first request is page 1 and the next load-more asks for page 2.
     */
    private var pageNo: Int = 0
    private val adapter by lazy { Adapter() }
    /**
     * Built straight from the factory and not kept in the fragment's ViewModelStore, so its scope
     * is cancelled by hand in onDestroyView.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop_class_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests so that no callback reaches requireView after the view is gone.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
        // Load-more stays off while pageNo is reset, so a scroll to the bottom cannot start a
        // second request. stopRefresh turns it back on when data arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo += 1
        viewModel.getBookFromCategory(arguments!!.getInt(TYPE), Constant.CITY_NAME, pageNo) {
            stopRefresh()
            // Page 1 replaces the list, and that includes after a refresh. Later pages append
            // their rows.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // Exact match: with totalPage 3, the page-3 response ends load-more and shows the end
            // footer rather than hiding it.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun stopRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            // The spinner is cleared 800 ms after the data arrives instead of at once.
            it.postDelayed({ it.isRefreshing = false }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        // Turns load-more off when the first rows do not fill the screen.
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    inner class Adapter : BaseQuickAdapter<MallBookEntity, BaseViewHolder>(R.layout.item_shop_book_layout), LoadMoreModule {

        override fun convert(helper: BaseViewHolder, item: MallBookEntity) {
            loadImage(item.thumb, helper.getView<ImageView>(R.id.image))
            helper.setText(R.id.tag, item.tag)
                .setText(R.id.name, "      " + item.name)
                .setText(R.id.tv_price, item.price.toString())

            // The run of leading spaces in the name grows with tag length. Tags of 2 to 5
            // characters get longer runs, and any other length, including an empty tag, keeps the
            // six spaces set above.
            if (item.tag.length == 2) {
                helper.setText(R.id.name, "          " + item.name)
            }
            if (item.tag.length == 3) {
                helper.setText(R.id.name, "             " + item.name)
            }
            if (item.tag.length == 4) {
                helper.setText(R.id.name, "                 " + item.name)
            }

            if (item.tag.length == 5) {
                helper.setText(R.id.name, "                     " + item.name)
            }

            helper.itemView.setOnClickListener(object : View.OnClickListener {
                // Each bind creates a new listener, so the 500 ms window is tracked per bound row
                // and starts again from zero after a rebind.
                private var lastClick: Long = 0
                override fun onClick(view: View) {
                    val interval = System.currentTimeMillis() - lastClick
                    lastClick = System.currentTimeMillis()
                    // Ignore clicks within 500 ms of the previous one
                    if (interval < 500) {
                        return
                    }
                    // Nothing opens if the fragment is no longer attached to an activity. The
                    // detail screen gets the book id and the category name under "goodsClass".
                    activity?.apply {
                        AnkoInternals.internalStartActivity(
                            this,
                            ShopDetailsActivity::class.java,
                            arrayOf(
                                Pair("id", item.id),
                                Pair("goodsClass", arguments!!.getString(TYPE_NAME).toString())
                            )
                        )
                    }
                }
            })
        }
    }

}
