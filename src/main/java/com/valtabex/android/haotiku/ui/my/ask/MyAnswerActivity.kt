/*
 * Shows the user's own answers as a paged list with pull-to-refresh and load-more, fetching each
 * page through the API client inside the view model's coroutine scope. onRefresh empties the
 * adapter, resets the page counter and calls getData. getData advances the counter before
 * requesting, replaces the list on page 1 and appends later pages. Each row can withdraw or delete
 * its entry after a confirm dialog, then reloads on success. Tapping a row opens its details, and
 * a separate button opens the related question.
 */
package com.valtabex.android.haotiku.ui.my.ask

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_my_answer.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.negativeButton
import org.jetbrains.anko.positiveButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 我的回答
 */
class MyAnswerActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * NewInstanceFactory builds a fresh instance on first access instead of fetching one from a
     * ViewModelStore; its scope hosts every request in this screen.
     */
    private val viewModel: MyAskQuestionsViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyAskQuestionsViewModel::class.java)
    }
    private val adapter: Adapter by lazy { Adapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_answer)
        setActionBarTitle("我的回答")
        initRecyclerView()
        onRefresh()
    }


    /**
     * Load-more stays disabled while the list is emptied, so the cleared adapter cannot start a
     * load-more request; stopRefresh turns it back on once a page arrives.
     */
    override fun onRefresh() {
        refreshLayout?.isRefreshing = false
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }


    /**
     * Holds the last page requested; because getData increments first, the request right after
     * onRefresh asks for page 1.
     */
    private var pageNo = 0
    private fun getData() {
        pageNo++
        viewModel.viewModelScope.launch(requestFailed) {
            // If data is null, the !! throws inside the coroutine, so stopRefresh and the list
            // update are skipped and the exception goes to the requestFailed context given to
            // launch.
            val page = ApiServiceClient.apiService.pageMyAnswer(pageNo).data!!
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(page.list.toMutableList())
            } else {
                adapter.addData(page.list)
            }
            // Equality, not greater-or-equal: with totalPage 3, the third request sets pageNo to 3
            // and ends load-more, so a fourth page is never asked for.
            if (page.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd()
            }

        }
    }

    /**
     * The spinner is hidden only after an 800 ms delay, while load-more is re-enabled and the
     * current load marked complete at once.
     */
    internal fun stopRefresh() {
        refreshLayout?.let {
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val emptyView = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(emptyView)
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        // Called once at setup while the list is still empty, before any page has loaded.
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    inner class Adapter : BaseQuickAdapter<QuestionAskEntity, BaseViewHolder>(R.layout.item_my_ask_questions_layout), LoadMoreModule {

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: QuestionAskEntity) {
            // Statuses 1 to 3 map to fixed labels; any other value, including 0, shows the
            // unreviewed label.
            holder.setText(R.id.state, when (item.status) {
                1 -> {
                    "进行中"
                }
                2 -> {
                    "已采纳"
                }
                3 -> {
                    "已结束"
                }
                else -> {
                    "未审核"
                }
            })
                .setText(R.id.cancelBtn, if (item.status == 1) "撤销" else "删除")
                .setText(R.id.coin, "￥"+item.coin)
                .setText(R.id.content, item.content)
                .setText(R.id.answerNum, "${item.answerNum}人已答")
            // Status 1 selects the withdraw wording, and every other status the delete wording;
            // both paths call the same deleteAnswerByAsk endpoint with the item id.
            holder.getView<ShapeTextView>(R.id.cancelBtn).setOnClickListener {
                alert(if (item.status == 1) "您确定要撤销吗" else "您确定要删除吗") {
                    positiveButton("确定") {
                        viewModel.viewModelScope.launch(requestFailed) {
                            val entity =
                                ApiServiceClient.apiService.deleteAnswerByAsk(item.id)
                            toast(entity.message)
                            // Only code 1000 triggers a full reload from page 1; any other result
                            // just shows the server message.
                            if (entity.code == 1000) {
                                onRefresh()
                            }
                        }
                    }
                    negativeButton("再想想") {

                    }
                }.show()
            }
            holder.itemView.setOnClickListener {
                startActivity<MyAnswerDetailsActivity>("id" to item.id)
            }
            holder.getView<ShapeTextView>(R.id.see_question).setOnClickListener {
                // Opens the question in view mode through the isLook flag.
                startActivity<SingleQuestionActivity>("id" to item.questionId,"isLook" to true)
            }
        }
    }
}
