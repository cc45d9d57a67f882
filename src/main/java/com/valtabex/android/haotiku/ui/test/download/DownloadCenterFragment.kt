/*
 * Lists the downloadable resources of one category in a paged, pull-to-refresh list. onViewCreated
 * wires up the list and calls onRefresh, which resets pageNo to 0 and calls getData. getData
 * increments pageNo and asks the view model for that page. Its callback stops the refresh,
 * replaces or appends rows, and ends load-more on the last page. Reaching the end of the list
 * calls getData again through the load-more listener, and tapping a row opens
 * DocumentCustomPreviewActivity with that resource's fields.
 */
package com.valtabex.android.haotiku.ui.test.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeConstraintLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ResourceEntity
import com.valtabex.android.haotiku.ui.test.document.DocumentCustomPreviewActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.cancelChildren
import org.jetbrains.anko.startActivity

class DownloadCenterFragment : BaseFragment(),SwipeRefreshLayout.OnRefreshListener{
    /**
     * NewInstanceFactory.create returns a plain instance that is not held in any ViewModelStore,
     * so the framework never clears it. The lazy delegate keeps one per fragment object, which is
     * why onDestroyView cancels its scope by hand.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(DownloadViewModel::class.java)
    }

    /**
     * Holds the last page requested. It is 0 before the first request because getData increments
     * it before calling the view model.
     */
    private var pageNo = 0

    private val adapter by lazy { Adapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_center_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()

        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A page answered after its view is gone is dropped; onViewCreated loads it again.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    private fun getData(){
        pageNo++
        viewModel.pageResource(pageNo,arguments!!.getInt(CATEGORY_ID)){
            stopRefresh()
            // Page 1 replaces the rows and later pages are appended. With totalPage 3, pages 1 and
            // 2 leave load-more open, and page 3 calls loadMoreEnd after stopRefresh has already
            // marked the load complete.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else
                adapter.addData(it.list)
            if (it.totalPage == pageNo) adapter.loadMoreModule?.loadMoreEnd()

        }
    }

    inner class Adapter: BaseQuickAdapter<ResourceEntity, BaseViewHolder>(R.layout.item_download_layout),LoadMoreModule{
        override fun convert(helper: BaseViewHolder, item: ResourceEntity) {
            helper.setText(R.id.title,item.title?:"")
                .setText(R.id.viewCount,"${item.downloadNum}人阅读")
                .setText(R.id.createBy,"提供人: ${item.createBy}")

            val view = helper.getView<ShapeConstraintLayout>(R.id.container)
            val vipTag = helper.getView<ImageView>(R.id.vipTag)
            // Both branches set the stroke colour and tag visibility because view holders are
            // recycled. A row reused from a VIP item would otherwise keep its border and badge.
            if (item.vip){
                view.shapeBuilder?.setShapeStrokeColor(resources.getColor(R.color.vip_exclusive))?.into(view)
                vipTag.visibility = View.VISIBLE
            }else{
                view.shapeBuilder?.setShapeStrokeColor(resources.getColor(R.color.transparent))?.into(view)
                vipTag.visibility = View.GONE
            }
            helper.getView<CardView>(R.id.tag).visibility = if(item.recommend) View.VISIBLE else View.GONE

            // 500ms 内的重复点击忽略
            var lastClick = 0L
            // lastClick is created on each bind, so it restarts at 0 whenever the row is rebound
            // and the first tap passes. It is updated even on ignored taps, so taps at 0, 300 and
            // 600 ms open the preview only once.
            helper.itemView.setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if(interval < 500) return@setOnClickListener
                activity?.apply {

                    startActivity<DocumentCustomPreviewActivity>(
                        "path" to item.url,
                        "canReadNum" to item.canReadNum,
                        "id" to item.id,
                        "canDownload" to item.canDownload,
                        "type" to item.type
                    )

                }
            }
        }
    }

    private fun initRecyclerView(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@DownloadCenterFragment.adapter
        }
        adapter.apply {
            setEmptyView(
                View.inflate(
                    activity,
                    R.layout.empty_data_layout,
                    null
                )
            )
            // Each load-more request fetches the next page through getData, which advances pageNo.
            loadMoreModule?.setOnLoadMoreListener { getData() }
            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        }

    }

    override fun onRefresh() {
        // Load-more is switched off while the list is cleared and pageNo is reset, so its listener
        // cannot request a page mid-reset. stopRefresh turns it back on once a page arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    companion object {
        private const val CATEGORY_ID = "categoryId"
        /**
         * This is the only place CATEGORY_ID is written, and getData depends on it.
         */
        fun newInstance(categoryId: Int): DownloadCenterFragment {
            val fragment = DownloadCenterFragment()
            val bundle = Bundle()
            bundle.putInt(CATEGORY_ID, categoryId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Hides the refresh spinner 800 ms later rather than at once, then reopens load-more and marks
     * the current load complete. requireView throws if the fragment has no view at that moment.
     */
    private fun stopRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
            postDelayed({
                isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }
}
