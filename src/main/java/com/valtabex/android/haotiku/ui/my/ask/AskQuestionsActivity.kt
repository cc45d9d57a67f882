/*
 * Shows the user's own asked questions as a paged list with pull-to-refresh and load-more.
 * onRefresh clears the adapter, resets pageNo to 0 and calls getData. getData increments pageNo
 * before requesting, so the first request is page 1 and replaces the list, while later pages are
 * appended. Both the swipe gesture and the adapter's load-more listener lead to getData, and
 * stopRefresh re-enables load-more after each response. The adapter is an inner class so its click
 * handlers can reach the activity's viewModel scope and call onRefresh after a successful delete.
 */
package com.valtabex.android.haotiku.ui.my.ask

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.MyQuestionAskEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.negativeButton
import org.jetbrains.anko.positiveButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AskQuestionsActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built straight from the factory rather than through a provider owner; only its
     * viewModelScope is used, to launch the network requests.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
            .create(MyAskQuestionsViewModel::class.java)
    }
    private val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_questions2)
        setActionBarTitle("我的提问")
        initRecyclerView()
        onRefresh()
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            it.isRefreshing = false
        }
        // Load-more stays off while page 1 loads, so the emptied list cannot fire a second getData
        // that would advance pageNo again; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // getData increments before requesting, so resetting to 0 makes the next request page 1,
        // which takes the replace branch below.
        this.pageNo = 0
        getData()
    }

    var pageNo = 0;
    private fun getData() {
        pageNo++
        viewModel.viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.pageMyAsk(pageNo).data as PageEntity<MyQuestionAskEntity>
            stopRefresh()
            // Page 1 replaces the items; any later page is appended after the rows already shown.
            if (pageNo == 1) {
                adapter.setNewInstance(data.list.toMutableList())
            } else {
                adapter.addData(data.list)

            }
            // Once the loaded page equals totalPage, e.g. the third request when totalPage is 3,
            // loadMoreEnd stops further load-more calls.
            if (data.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    internal fun stopRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
            // The spinner is cleared 800 ms later rather than at once.
            it!!.postDelayed({ it.isRefreshing = false }, 800)
        }

        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this);
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        });
        // Lets the library turn load-more off when the first page does not fill the screen.
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

    }

    inner class Adapter : BaseQuickAdapter<MyQuestionAskEntity, BaseViewHolder>(R.layout.item_my_ask_questions2_layout), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: MyQuestionAskEntity) {
            val status = item.status
            // Status 1 shows in progress, 2 accepted, 3 ended, and any other value unreviewed; the
            // button reads revoke only for status 0 and delete for the rest.
            holder
                    .setText(R.id.state, if (status == 1) "进行中" else if (status == 2) "已采纳" else if (status == 3) "已结束" else "未审核")
                    .setText(R.id.cancelBtn, if (item.status == 0) "撤销" else "删除")
                    .setText(R.id.coin, "${item.coin}学习币")
                    .setText(R.id.content, item.content)
                    .setText(R.id.answer_count, "${item.answerNum}人已答")

            // Questions in progress (status 1) get no revoke or delete button.
            holder.getView<ShapeTextView>(R.id.cancelBtn).setVisibility(if (item.status == 1) View.GONE else View.VISIBLE)
            holder.getView<ShapeTextView>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The prompt follows the button text: revoke while unreviewed, delete otherwise
                    alert(if (item.status == 0) "您确定撤销吗?" else "您确定删除吗？") {

                        positiveButton("确定") {
                            viewModel.viewModelScope.launch(requestFailed) {
                                // The same delMyAsk call serves both revoke and delete; the server
                                // message is toasted either way, and only code 1000 reloads the
                                // list from page 1.
                                val entity = ApiServiceClient.apiService.delMyAsk(item.id)
                                toast(entity.message)
                                if (entity.code == 1000) {
                                    onRefresh()
                                }
                            }
                        }

                        negativeButton("再想想") {

                        }

                    }.show()

                }
            })

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the row opens the answers screen for this ask, passing its id under
                    // "id".
                    startActivity<LookAskQuestionAnswerActivity>("id" to item.id)
                }

            })

            holder.getView<ShapeTextView>(R.id.tryAgainBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reopens the linked question by questionId, with isLook set to true.
                    startActivity<SingleQuestionActivity>(*arrayOf("id" to item.questionId, "isLook" to true))


                }

            })

        }
    }
}
