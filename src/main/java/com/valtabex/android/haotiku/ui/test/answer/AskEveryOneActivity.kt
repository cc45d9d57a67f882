/*
 * Shows a paged list of asked questions with pull-to-refresh and load-more. onRefresh clears the
 * adapter and resets pageNo. getData then increments pageNo and asks HomeAskViewModel for that
 * page. Its callback replaces the list for page 1, appends later pages, and ends load-more once
 * the last page arrives. pageNo is shared, so onRefresh must reset it before getData runs. An
 * ASK_ANSWER event reloads from page 1, and tapping a row opens ResponseActivity.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.tuyenmonkey.textdecorator.TextDecorator
import kotlinx.android.synthetic.main.activity_ask_every_one.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import android.widget.TextView

class AskEveryOneActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {


    private val adapter: Adapter by lazy { Adapter() }
    /**
     * Created directly by NewInstanceFactory on first use, so this instance belongs to the
     * activity object and is not taken from a ViewModelStore.
     */
    private val viewModel: HomeAskViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(HomeAskViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_every_one)
        registerEvent()
        setActionBarTitle("问大家")
        initRecyclerView()
        // The first page is loaded through the same path as a pull-to-refresh, after the list and
        // its listeners are set up.
        onRefresh()
    }

    /**
     * EventBus delivers this on the main thread, so onRefresh can touch the views directly; other
     * states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.ASK_ANSWER -> onRefresh()
            else -> {}
        }
    }

    override fun onRefresh() {

        refreshLayout?.isRefreshing = false
        // Load-more stays off while the list is empty and page 1 is in flight; stopRefresh turns
        // it back on when the response arrives.
        adapter.loadMoreModule.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // Reset to 0 because getData increments before requesting, so the first request asks for
        // page 1.
        pageNo = 0
        getData()
    }

    private var pageNo = 0
    private fun getData() {
        // The callback reads pageNo when it runs, not a copy: after a refresh it sees 1 and
        // replaces the list, after two load-mores it sees 3 and appends.
        pageNo++
        viewModel.getQuestionAsk(pageNo) {
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // With totalPage 3, the third response makes pageNo equal 3, and load-more is ended so
            // no further page is requested.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)

            }
        }
    }

    private fun stopRefresh() {
        // The spinner is cleared 800 ms later rather than at once; load-more is re-enabled and the
        // pending load marked complete, so the next scroll to the bottom can call getData again.
        refreshLayout?.let { it.postDelayed({ it.isRefreshing = false }, 800) }
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.loadMoreComplete()
    }

    private fun initRecyclerView() {
        //为SwipeRefreshLayout设置监听事件
        refreshLayout.setOnRefreshListener(this)
        //为RecyclerView创建布局管理器
        recyclerView.layoutManager = LinearLayoutManager(this)
        //为RecycleView绑定适配器
        recyclerView.adapter = adapter
        //无数据时显示的空布局
        val empty = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(empty)
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        // Runs before any data is loaded, because onRefresh is only called after this method
        // returns.
        adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()


    }

    private fun showLearnHintDialog() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_learn_coin_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    layer.getView<TextView>(R.id.costText).apply {
                        TextDecorator
                            .decorate(
                                this,
                                "该问题需花费${2}学习币，" + "您当前学习币小于所需学习币"
                            )
                            .setTextColor(R.color.learn_coin, 6, 10)
                            .build()
                    }
                    layer.getView<TextView>(R.id.balanceText).apply {
                        TextDecorator
                            .decorate(
                                this,
                                "您当前学习币为${1}学习币"
                            )
                            .setTextColor(R.color.learn_coin, 7, 11)
                            .build()
                    }

                }

                override fun onDismiss(layer: Layer) {

                }
            })
            .onClickToDismiss(R.id.close)
            .show()
    }

    /**
     * Inner so that row clicks can call the activity's startActivity; implementing LoadMoreModule
     * gives it the loadMoreModule used above.
     */
    inner class Adapter : BaseQuickAdapter<QuestionAskEntity, BaseViewHolder>(
        R.layout.item_ask_every_one_layout,
        null
    ), LoadMoreModule {
        /**
         * Binds one question row; the click listener is set on every bind, so a recycled view
         * always opens the question it currently shows.
         */
        override fun convert(helper: BaseViewHolder, item: QuestionAskEntity) {
            helper.setText(R.id.title, item.title)
                .setText(R.id.money, "￥${item.coin}")
                .setText(R.id.answered, "${item.answerNum}人已答")
            helper.getView<ExpandableTextView>(R.id.expandableTextView)
                .setContent(item.content)
            helper.getView<ShapeTextView>(R.id.button)
                .setText(if (item.isAnswered) "已答过" else "我要解答")
            helper.itemView.setOnClickListener {
                // Passes the question id, isShowQuestion always true, and the row's answered flag
                // to ResponseActivity.
                startActivity<ResponseActivity>(
                    "id" to item.id,
                    "isShowQuestion" to true,
                    "isAnswered" to item.isAnswered
                )
            }

        }

    }

}
