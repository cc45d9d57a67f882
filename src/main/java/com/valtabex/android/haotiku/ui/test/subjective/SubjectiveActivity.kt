/*
 * Shows a paged list of subjective question sets, with pull-to-refresh and load-more. onRefresh
 * clears the list and resets pageNo, then getData asks SubjectiveViewModel for the next page. The
 * callback replaces the list for page 1 and appends for later pages. stopRefresh hides the
 * spinners and re-enables load-more after each response. Each row shows answered versus total
 * questions, and tapping it opens QuestionActivity with source 4 and the row's id.
 */
package com.valtabex.android.haotiku.ui.test.subjective

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.Arith
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.SubjectiveEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import kotlinx.android.synthetic.main.activity_subjective.*
import org.jetbrains.anko.startActivity

class SubjectiveActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the last page requested, where 0 means none yet, so getData's pre-increment makes the
     * first request page 1.
     */
    private var pageNo = 0
    private val viewModel: SubjectiveViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(SubjectiveViewModel::class.java)
    }

    private val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subjective)
        setActionBarTitle("试题列表")
        loading(this@SubjectiveActivity, true, "获取题目中...")
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.isRefreshing = false
        // Load-more stays off while the list is emptied, so a scroll during reload cannot request
        // page 2 before page 1 arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0;
        getData()
    }

    //分页获取数据
    private fun getData() {
        // The counter advances before the response comes back, and the callback compares totalPage
        // against this advanced value.
        pageNo++
        viewModel.pageSubjective(pageNo) {
            stopRefresh()
            // Page 1 replaces the list, which also covers a refresh; later pages are appended.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // Example: with totalPage 3, the third response ends load-more. If totalPage is 0, it
            // never equals pageNo, so load-more is not ended here.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The refresh spinner is hidden 800 ms later rather than at once.
        refreshLayout?.postDelayed({
            refreshLayout.isRefreshing = false
        }, 800)
        loading(this@SubjectiveActivity, false)
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    inner class Adapter :
        BaseQuickAdapter<SubjectiveEntity, BaseViewHolder>(R.layout.item_subjective_layout),
        LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: SubjectiveEntity) {
            val progress = holder.getView<CircularProgressBar>(R.id.progress_bar)
            progress.progress = item.answerCount.toFloat()
            progress.progressMax = item.questionCount.toFloat()
            holder.setText(R.id.tv_title, item.name)
            if (item.questionCount > 0) {
                // Skipped when questionCount is 0 to avoid dividing by zero, so that TextView
                // keeps whatever text it held before. Otherwise the ratio is scaled by 100 and "%"
                // is appended.
                holder.setText(R.id.progress, (Arith.div(item.answerCount.toDouble(), item.questionCount.toDouble(), 2) * 100).toString() + "%")
            }
            holder.itemView.setOnClickListener {
                startActivity<QuestionActivity>(
                    "source" to 4,
                    "source_id" to item.id
                )
            }
        }
    }


    //初始化列表
    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

}
