/*
 * Shows a paged, pull-to-refresh list of coin money changes, filtered by the two ints the fragment
 * was created with. After the views are set up, onRefresh clears the list, resets pageNo and calls
 * getData, and each load-more from the adapter footer calls getData for the next page. getData
 * hands the page to ReturnsViewModel, whose callback replaces the list for page 1 and appends
 * later pages. pageNo is the state shared by these steps: it is raised before each request and
 * lowered again if the request fails.
 */
package com.valtabex.android.haotiku.ui.my.coin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.MoneyChangeEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_returns_layout.*
import org.jetbrains.anko.backgroundResource

class ReturnsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TYPE = "type"
        private const val MONEY_TYPE = "money_type"
        /**
         * getData reads both values from arguments with !!, so the fragment needs to be built here
         * or given arguments under the same keys.
         */
        fun newInstance(type: Int, moneyType: Int): ReturnsFragment {
            val fragment = ReturnsFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            bundle.putInt(MONEY_TYPE, moneyType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewModel: ReturnsViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ReturnsViewModel::class.java)
    }
    private val adapter: Adapter by lazy { Adapter() }
    /**
     * A changeType of 1 shows money going out, with a minus sign and the out icon, and any other
     * value shows a plus sign and the in icon, so changeType 1 with money 5 reads -5.
     */
    inner class Adapter : BaseQuickAdapter<MoneyChangeEntity, BaseViewHolder>(R.layout.item_returns_coin), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MoneyChangeEntity) {
            holder.setText(R.id.title, item.description)
                .setText(R.id.date, item.createTime.orEmpty())
                .setText(
                    R.id.coin,
                    if (item.changeType != 1) "+${item.money}" else "-${item.money}"
                )
            holder.getView<View>(R.id.icon).backgroundResource =
                if (item.changeType == 1) R.mipmap.ic_returns_out else R.mipmap.ic_returns_in
        }
    }

    /**
     * Holds the last page asked for; it is 0 before any request, so the first getData asks for
     * page 1.
     */
    private var pageNo = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        refreshLayout?.isRefreshing = false
        // Load-more is turned off while the list is emptied, and stopRefresh turns it back on once
        // a page arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo++
        // A failed page stops the footer's loading and is asked for again on the next load.
        viewModel.pageMoneyChange(
            arguments!!.getInt(TYPE), arguments!!.getInt(MONEY_TYPE), pageNo
        ) {
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // With totalPage 3, the footer shows the end after the third page and asks for no
            // further loads.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }.invokeOnCompletion { if (it != null) { pageNo--; adapter.loadMoreModule?.loadMoreFail() } }
    }


    private fun stopRefresh() {
        refreshLayout?.let {
            // The spinner is hidden 800 ms later; stopRefresh runs only after a page has been
            // delivered.
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        val empty = View.inflate(activity, R.layout.empty_data_layout, null)
        adapter.setEmptyView(empty)
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_returns_layout, container, false)
    }
}
