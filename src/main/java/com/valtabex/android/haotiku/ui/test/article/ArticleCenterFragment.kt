/*
 * Lists the articles of one category with pull-to-refresh and paged load-more. newInstance stores
 * the category id in the arguments. onViewCreated wires the list and then refreshes. getData
 * advances pageNo and asks the view model for that page: page 1 replaces the list, later pages are
 * appended, and reaching totalPage ends load-more. The inner adapter picks one of three row
 * layouts from the article's image count and opens the detail screen on click.
 */
package com.valtabex.android.haotiku.ui.test.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ArticleEntity
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_article_center_layout.*
import org.jetbrains.anko.startActivity

class ArticleCenterFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Argument key read back in getData; a fragment not created through newInstance has no
         * arguments, so getData's !! would throw.
         */
        private const val CATEGORY_ID = "categoryId"
        fun newInstance(categoryId: Int) =
            ArticleCenterFragment().apply {
                arguments = Bundle().apply {
                    putInt(CATEGORY_ID, categoryId)
                }
            }
    }


    /**
     * Last page requested; 0 means none yet, and getData increments before asking, so the first
     * request is page 1.
     */
    private var pageNo = 0
    private val adapter by lazy { Adapter() }
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ArticleViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article_center_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        // The list must be wired first, so the listeners and adapter are in place before the first
        // response arrives.
        onRefresh()
    }

    override fun onRefresh() {
        // Load-more is off while the list is cleared and reloaded; stopRefresh turns it back on
        // once a response arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // Reset to 0 so the next getData asks for page 1, which the callback treats as a replace,
        // not an append.
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo++
        viewModel.pageArticle(pageNo, arguments!!.getInt(CATEGORY_ID)) {

            stopRefresh()
            // The callback reads pageNo as it is now, so it decides replace or append by the page
            // most recently requested.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // For example, with totalPage 3, the third response leaves pageNo at 3, so load-more
            // is ended and no fourth page is requested.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    /**
     * Runs on every response: the spinner is hidden after an 800 ms delay, and load-more is
     * re-enabled and marked complete so the next scroll to the end can trigger getData again.
     */
    private fun stopRefresh() {
        // The synthetic view can be null once the fragment's view is gone, so the delay is only
        // posted when it exists.
        refreshLayout?.let {
            it.postDelayed(
                {
                    it.isRefreshing = false
                }, 800
            )
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    inner class Adapter : BaseDelegateMultiAdapter<ArticleEntity, BaseViewHolder>(), LoadMoreModule {
        init {
            setMultiTypeDelegate(object : BaseMultiTypeDelegate<ArticleEntity>() {
                override fun getItemType(data: List<ArticleEntity>, position: Int): Int {
                    return when {
                        // For example, 0 images give type 1 (text row), 1 image gives type 2, and
                        // 2 or more give type 3.
                        data[position].imageList.isEmpty() -> 1
                        data[position].imageList.size == 1 -> 2
                        else -> 3
                    }

                }
            })
            getMultiTypeDelegate()?.addItemType(1, R.layout.item_article_text_layout)
                ?.addItemType(2, R.layout.item_article_one_img_layout)
                ?.addItemType(3, R.layout.item_article_mul_img_layout)


        }

        override fun convert(helper: BaseViewHolder, item: ArticleEntity) {
            helper.setText(R.id.title, item.title)
                .setText(R.id.author, item.createBy ?: "")
                .setText(R.id.viewCount, item.readNum.toString())
                .setText(R.id.commentCount, item.commentNum.toString())
            // itemViewType carries the type the delegate chose, so each branch only touches views
            // present in that layout.
            when (helper.itemViewType) {
                1 -> {
                    helper.setText(R.id.content, item.summary)
                }
                2 -> {
                    loadImage(item.imageList[0], helper.getView<ImageView>(R.id.image))
                    helper.setText(R.id.content, item.summary)
                }
                3 -> {
                    // Type 3 covers two or more images, so each slot is filled only when that
                    // index exists; with two images the third view is left unchanged.
                    if (item.imageList.size > 0)
                        loadImage(item.imageList[0], helper.getView<ImageView>(R.id.image1))
                    if (item.imageList.size > 1)
                        loadImage(item.imageList[1], helper.getView<ImageView>(R.id.image2))
                    if (item.imageList.size > 2)
                        loadImage(item.imageList[2], helper.getView<ImageView>(R.id.image3))
                }
            }
            // Ignore clicks that come within 500 ms of the previous one
            var lastClick = 0L
            // lastClick is a fresh local for each bind, so rebinding a row resets it. Because it
            // starts at 0, the first click always passes. It is updated even for ignored clicks:
            // taps at 1000 ms and 1300 ms give an interval of 300, so the second is dropped.
            helper.itemView.setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 500) return@setOnClickListener

                // Passes the article id under the "id" extra; if the fragment is detached,
                // activity is null and nothing opens.
                activity?.startActivity<ArticleDetailsActivity>("id" to item.id)
            }
        }
    }
}
