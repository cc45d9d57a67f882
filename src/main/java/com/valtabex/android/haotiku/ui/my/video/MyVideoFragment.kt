/*
 * Shows a paged, pull-to-refresh list of the user's videos of one type, read from the arguments,
 * and lets each row be opened, withdrawn or deleted. onViewCreated wires up the RecyclerView and
 * then calls onRefresh, which clears the adapter, resets pageNo to 0 and calls getData. getData
 * moves pageNo forward and requests that page in the view model's coroutine scope, then
 * stopRefresh re-arms load-more so that scrolling calls getData for the next page. The same reload
 * runs after a successful delete and when an EventMessage asks for it.
 */
package com.valtabex.android.haotiku.ui.my.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyVideoFragment : BaseFragment(),SwipeRefreshLayout.OnRefreshListener {
    companion object {
        private const val TYPE = "type"
        /**
         * The type goes into the arguments under TYPE. getData reads it with !!, so a fragment
         * built without these arguments throws on its first load.
         */
        fun newInstance(type:Int): MyVideoFragment {
            val fragment = MyVideoFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The number of the last page requested, where 0 means none yet. getData increments it before
     * sending, so the first request asks for page 1.
     */
    internal var pageNo = 0
    internal val viewModel: MyVideoViewModel by lazy {
        // create() builds a fresh instance through the no-arg constructor. Only this lazy field
        // holds it, and its viewModelScope runs every request made here.
        ViewModelProvider.NewInstanceFactory().create(MyVideoViewModel::class.java)
    }
    internal val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_video, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A page still loading would land on the destroyed view; onViewCreated loads again.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            // Another screen can ask this list to reload from page 1. A page whose view is gone
            // skips it, as onViewCreated reloads anyway.
            EventMessage.EventState.QUESTION_VIDEO_REFRESH -> {
                view ?: return
                onRefresh()
            }
            else -> {
            }
        }

    }

    override fun onRefresh() {
        // Hides the swipe spinner at once. Load-more stays disabled while the list is emptied, so
        // the cleared list cannot start a page request of its own.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo++
        val type = arguments!!.getInt(TYPE)
        // Copied so the request sends the page number that was current at launch.
        val page = pageNo
        viewModel.viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.pageMyVideo(type, page).data
            stopRefresh()
            // Page 1 replaces the list and later pages append to it.
            if (pageNo == 1) {
                adapter.setNewInstance(data.list.toMutableList())
            } else {
                adapter.addData(data.list)
            }
            // Example: with totalPage 3, the third load leaves pageNo at 3, so load-more is ended
            // and scrolling no longer calls getData.
            if (data.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    internal fun stopRefresh() {
        // The spinner is hidden 800 ms later through a post on the layout. The load-more state is
        // then reset so the next scroll to the bottom can request another page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let { it.postDelayed({ it.isRefreshing = false }, 800) }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        // Each load-more event asks for the page after pageNo.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

    }

    inner class Adapter : BaseQuickAdapter<QuestionVideoEntity, BaseViewHolder>(R.layout.item_my_video), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: QuestionVideoEntity) {
            loadImage(item.thumbnail, holder.getView(R.id.image))
            holder.setText(R.id.title,item.description)
            // Status 0 shows the withdraw button, 1 shows the reward and hides the button, and 2
            // hides both. Any other status changes nothing here, so the row keeps the visibility
            // its recycled holder last had.
            when (item.status) {
                0 -> {
                    holder.getView<LinearLayout>(R.id.videoMoneyLayout)?.visibility = View.GONE
                    holder.getView<ShapeTextView>(R.id.cancelBtn)?.visibility = View.VISIBLE
                    holder.getView<ShapeTextView>(R.id.cancelBtn)?.text = "撤销"
                }
                1 -> {
                    holder.getView<LinearLayout>(R.id.videoMoneyLayout)?.visibility = View.VISIBLE
                    holder.setText(R.id.videoMoneyText, "收入 ￥${item.reward}")
                    holder.getView<ShapeTextView>(R.id.cancelBtn)?.visibility = View.GONE
                }
                2 -> {
                    holder.getView<LinearLayout>(R.id.videoMoneyLayout)?.visibility = View.GONE
                    holder.getView<ShapeTextView>(R.id.cancelBtn)?.visibility = View.GONE
                    holder.getView<ShapeTextView>(R.id.cancelBtn)?.text = "删除"
                }
            }
            // Only the dialog wording depends on the status. Withdraw and delete both call
            // deleteVideo with the item id.
            holder.getView<ShapeTextView>(R.id.cancelBtn).setOnClickListener {
                activity?.alert(
                    if (item.status != 0) "真的要删除此视频吗?删除后将无法恢复" else "真的要撤销此视频吗?撤销后将无法恢复"
                ) {
                    positiveButton(if (item.status != 0) "确定删除" else "确定撤销") {

                        viewModel.viewModelScope.launch(requestFailed) {
                            val result = ApiServiceClient.apiService.deleteVideo(item.id)
                            activity?.toast(result.message)
                            // The server message is toasted on every reply. Only code 1000 reloads
                            // the list from page 1.
                            if (result.code == 1000) {
                                onRefresh()
                            }
                        }
                    }
                    negativeButton("取消") {}
                }?.show()
            }
            holder.itemView.setOnClickListener {
                // Opens the video's detail screen with its id.
                activity?.startActivity<VideoDetailsActivity>("id" to item.id)
            }
            holder.getView<ShapeTextView>(R.id.watchQuestionBtn).setOnClickListener {
                // Opens the linked question with isLook set to true.
                activity?.startActivity<SingleQuestionActivity>("id" to item.questionId,"isLook" to true)
            }
        }
    }


}
