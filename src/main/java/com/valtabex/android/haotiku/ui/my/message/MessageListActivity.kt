/*
 * Shows one category of notices as a paged list; the "type" intent extra (1 when absent) picks
 * both the category sent to MessageViewModel and the action bar title. onRefresh clears the list
 * and resets pageNo, then getData requests the next page; its callback replaces or appends the
 * adapter data and calls stopRefresh to restore the refresh and load-more states. Scrolling to the
 * end reaches getData again through the load-more listener.
 */
package com.valtabex.android.haotiku.ui.my.message

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.NoticeEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageListActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built directly by the factory on first access, so this activity holds its own instance.
     */
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MessageViewModel::class.java)
    }
    private val adapter: Adapter by lazy {
        Adapter()
    }
    /**
     * Last page requested; 0 means none yet, so the next getData asks for page 1.
     */
    var pageNo = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        val type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                setActionBarTitle("反馈通知")
            }
            2 -> {
                setActionBarTitle("推广通知")
            }
            3 -> {
                setActionBarTitle("平台通知")
            }
        }
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
        // Load-more stays off while the list is empty and page 1 is in flight; stopRefresh turns
        // it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        // Incremented before the request: after onRefresh this asks for page 1, and each load-more
        // asks for the next page.
        pageNo++
        val type = intent.getIntExtra("type", 1)
        viewModel.pageNotice(type, pageNo) {
            stopRefresh()
            // Page 1 replaces the list, later pages append. Example: with totalPage 3, load-more
            // ends once pageNo reaches 3.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            //判断是否是最后一个
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }


    fun stopRefresh() {

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
            // The spinner is hidden 800 ms later, not at once.
            postDelayed({
                isRefreshing = false
            }, 800)
        }

        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()

    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(
            View.inflate(
                this,
                R.layout.empty_data_layout,
                null
            )
        )
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    inner class Adapter :
        BaseQuickAdapter<NoticeEntity, BaseViewHolder>(R.layout.item_message_type),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: NoticeEntity) {
            holder.setText(R.id.title, item.title)
                .setText(R.id.date, item.createTime)
        }
    }
}
