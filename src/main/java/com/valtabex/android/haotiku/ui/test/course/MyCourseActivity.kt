/*
 * Shows the user's purchased courses as a paged list with pull-to-refresh and load-more. onRefresh
 * empties the adapter, resets pageNo to 0 and calls getData. getData advances pageNo and asks the
 * view model for that page. Its callback replaces the list for page 1, appends for later pages,
 * and ends load-more once pageNo reaches totalPage. pageNo is shared by refresh and load-more, so
 * load-more is switched off during a refresh and switched back on in stopRefresh.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyCourseActivity : BaseActionBarActivity() ,SwipeRefreshLayout.OnRefreshListener {
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CouseViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }

    /**
     * Last page requested; 0 means none yet, so the next getData asks for page 1.
     */
    private var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        setActionBarTitle("我的课程")
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        // Load-more is off while the list is emptied, so reaching the end of the empty list cannot
        // call getData and move pageNo during the refresh.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo=0
        getData()
    }

    private fun getData(){
        pageNo++
        viewModel.pageMyCourse(pageNo){
            // stopRefresh runs before loadMoreEnd below, so on the last page its loadMoreComplete
            // does not replace the end state.
            stopRefresh()
            // Example: after a refresh pageNo is 1 and the list is replaced; the next load-more
            // makes it 2 and appends.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // With totalPage 3, the reply for page 3 ends load-more, so no page 4 is requested.
            if(it.totalPage==pageNo){
                adapter.loadMoreModule?.loadMoreEnd(false)
            }

        }
    }

    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.postDelayed(Runnable {
            refreshLayout.isRefreshing = false
        }, 800)
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyCourseActivity)
            this.adapter = this@MyCourseActivity.adapter
        }
        val emptyView = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(emptyView)
        // Reaching the bottom of the list calls getData, which requests pageNo + 1.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
    }


    inner class Adapter(): BaseQuickAdapter<CourseEntity, BaseViewHolder>(R.layout.item_my_course),LoadMoreModule{
        override fun convert(helper: BaseViewHolder, item: CourseEntity) {
            helper.setText(R.id.title,item.title).setText(R.id.date,"课程${item.buyTime}购买")
        }

    }
}
