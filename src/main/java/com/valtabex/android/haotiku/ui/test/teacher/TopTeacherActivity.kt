/*
 * Shows a pull-to-refresh list of featured-teacher entries that loads more pages as the user
 * scrolls. onCreate shows a loading dialog, wires the RecyclerView and calls onRefresh. onRefresh
 * clears the adapter, resets pageNo and requests page 1 through TeacherViewModel. Each load-more
 * event fetches the next page. The callback replaces the list on page 1, appends on later pages,
 * and ends loading after the last page. stopRefresh hides the indicators and re-enables load-more
 * after each successful page.
 */
package com.valtabex.android.haotiku.ui.test.teacher

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.widget.ratingbar.ProperRatingBar
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.FamousEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_top_teacher.*

import org.jetbrains.anko.startActivity

/**
 * 名师题库
 */
class TopTeacherActivity: BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val viewModel: TeacherViewModel by lazy {
        ViewModelProviders.of(this).get(TeacherViewModel::class.java)
    }

    private val adapter: Adapter by lazy {
        Adapter()
    }

    /**
     * The last page requested; 0 means none yet, so the next getData call asks for page 1.
     */
    private var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_teacher)
        setActionBarTitle("名师题库")
        loading(this, true, "获取题目中...")
        initRecyclerView()
        onRefresh()
    }

    /**
     * If the request fails or is cancelled, the callback never runs, so the completion handler
     * stops the refresh spinner instead.
     */
    private fun getData() {
        // pageNo is incremented before the request, so it already names the page being fetched
        // when the callback reads it; after a refresh, 0 becomes 1.
        pageNo ++
        viewModel.pageFamous(pageNo) {
            stopRefresh()
            // Page 1 replaces the rows, so a refresh drops stale data, while later pages are
            // appended.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // This is an equality check: with totalPage 3, the callback for page 3 marks load-more
            // as finished.
            if (it.totalPage == pageNo)
                adapter.loadMoreModule?.loadMoreEnd(false)
        }.invokeOnCompletion { if (it != null) refreshLayout?.isRefreshing = false }
    }

    override fun onRefresh() {
        // Load-more stays off while the list is reset, so the footer cannot request another page
        // mid-refresh; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    private fun stopRefresh() {
        refreshLayout?.let {
            // The spinner is hidden after 800 ms, while the loading dialog and load-more state
            // change at once.
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }

        loading(this, false)
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    inner class Adapter: BaseQuickAdapter<FamousEntity, BaseViewHolder>(R.layout.item_top_teacher_layout), LoadMoreModule  {

        override fun convert(helper: BaseViewHolder, item: FamousEntity) {
            helper.setText(R.id.name, item.name)
            helper.getView<ProperRatingBar>(R.id.ratingBar).rating = item.star
            // Shown as answered over total, for example 12/40.
            helper.getView<TextView>(R.id.questionCount).text = "${item.answerCount}/${item.questionCount}"
            // The listener is set on every bind, so a recycled row opens the entry it currently
            // shows.
            helper.itemView.setOnClickListener {
                startActivity<QuestionActivity>("source" to 7, "source_id" to item.id)
            }
        }
    }
}
