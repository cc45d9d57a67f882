/*
 * Shows a paged, pull-to-refresh list of modules and opens a question screen for the one tapped.
 * onViewCreated wires the RecyclerView and then calls onRefresh, which clears the adapter, resets
 * pageNo and calls getData. getData asks SpecialPracticeViewModel for the next page. Its callback
 * replaces or extends the list, and stops load-more once the last page has arrived. The load-more
 * listener reuses getData, so refresh and paging share the single pageNo counter.
 */
package com.valtabex.android.haotiku.ui.test.special

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.widget.ratingbar.ProperRatingBar
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ModuleEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.startActivity

class ModulePracticeFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter by lazy { Adapter() }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SpecialPracticeViewModel::class.java)
    }
    /**
     * Last page requested. 0 means none yet, because getData increments it before asking, so the
     * first request is page 1.
     */
    private var pageNo = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_special_practice_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loading(true, "获取题目中...")
        initRecyclerView()
        onRefresh()
    }

    private fun getData() {
        // After onRefresh sets 0 this asks for page 1, and each later load-more asks for the
        // following page.
        pageNo++
        viewModel.pageModule(pageNo) {
            stopRefresh()
            // Page 1 replaces whatever is shown, including the null set by onRefresh. Later pages
            // append.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // Exact match only: with totalPage 3, loading stops after the third page arrives.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd()
            }
        }.invokeOnCompletion { if (it != null) view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false }
    }

    override fun onRefresh() {
        // Load-more stays off while the list is emptied so it cannot fire mid-refresh. stopRefresh
        // turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun initRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    /**
     * Runs only from a successful page callback. It hides the loading dialog and clears the
     * spinner after 800 ms. It then re-enables load-more and marks the current load finished so
     * the next one can trigger.
     */
    private fun stopRefresh() {
        loading(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            it.postDelayed(Runnable {
                it.isRefreshing = false
            }, 800L)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    inner class Adapter :
        BaseQuickAdapter<ModuleEntity, BaseViewHolder>(R.layout.item_top_teacher_layout), LoadMoreModule {
        override fun convert(helper: BaseViewHolder, item: ModuleEntity) {
            helper.setText(R.id.tvTitle, item.name)
            helper.getView<ProperRatingBar>(R.id.ratingBar).setRating(item.star)
            // Shows answered over total questions, for example 3/10.
            helper.getView<TextView>(R.id.tvStudyCount).text = "${item.answerCount}/${item.questionCount}"
            // Source 2 together with the module id tells QuestionActivity which questions to load.
            helper.itemView.setOnClickListener {
                it.context.startActivity<QuestionActivity>(
                    "source" to 2,
                    "source_id" to item.id
                )
            }
        }
    }
}
