/*
 * Shows the money entries for one item, chosen by the "id" intent extra, in a pull-to-refresh
 * list. onCreate sets up the list and then calls onRefresh for the first load, so a swipe and the
 * first load both go through getData. getData requests the entries in the view model's coroutine
 * scope and replaces the whole list with the result. stopRefresh clears the spinner 800 ms later
 * and resets the load-more state, whether the request succeeds or fails.
 */
package com.valtabex.android.haotiku.ui.my.video

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.MoneyChangeEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_video_money_details.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class VideoMoneyDetailsActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * NewInstanceFactory builds a fresh MyVideoViewModel that no ViewModelStore keeps; here it is
     * used only for its coroutine scope.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyVideoViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_money_details)
        setActionBarTitle("收入明细")
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        getData()
    }

    private fun getData() {
        // If the extra is missing, the id falls back to 0, and that value is still sent in the
        // request.
        val id = intent.getIntExtra("id", 0)
        viewModel.viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.getVideoRewardDetail(id).data
            // On success stopRefresh runs here, and invokeOnCompletion then gets a null cause, so
            // it does not call stopRefresh a second time.
            stopRefresh()
            // setNewInstance replaces the list instead of appending to it, so each refresh shows
            // only the latest response; an empty result shows the empty view set in
            // initRecyclerView.
            adapter.setNewInstance(data.toMutableList())
        }.invokeOnCompletion { if (it != null) stopRefresh() } // a failed request stops the spinner too
    }

    fun stopRefresh() {
        // If refreshLayout is null, only the load-more state is reset.
        refreshLayout?.let {
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
        // No load-more listener is set in this class, so these two calls only reset the footer
        // state.
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val emptyView = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(emptyView)

    }

    inner class Adapter :
        BaseQuickAdapter<MoneyChangeEntity, BaseViewHolder>(R.layout.item_returns_coin), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MoneyChangeEntity) {
            // Every row gets a "+" prefix and the same icon; a null createTime shows as blank
            // text.
            holder.setText(R.id.title, item.description)
                .setText(R.id.date, item.createTime ?: "")
                .setText(R.id.result, "+${item.money}")
            holder.getView<View>(R.id.icon).setBackgroundResource(R.mipmap.ic_returns_out)
        }

    }
}
