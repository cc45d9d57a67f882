/*
 * Runs a paged search of shop books, with a search box and tabs that filter by book type. The
 * query, type filter and page number are fields shared by the listeners. A search action, clearing
 * the box or a tab change stores new criteria and calls onRefresh, which resets paging and calls
 * getData. getData asks ShopViewModel for the next page, and its callback replaces or appends
 * rows. The adapter's load-more hook calls getData for later pages, and tapping a row opens
 * ShopDetailsActivity with the book's id.
 */
package com.valtabex.android.haotiku.ui.shop.hot

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.widget.MutilRadioGroup
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.MallBookEntity
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.valtabex.android.haotiku.ui.shop.detail.ShopDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_search_shop.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SearchShopActivity : BaseActivity(), MutilRadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Last page requested: onRefresh sets it to 0 and getData increments it before each request,
     * so the first request is page 1.
     */
    private var pageNo = 0
    private val adapter by lazy { Adapter() }
    /**
     * Query sent with every request. It changes only on a search action or when the box is
     * cleared, not while typing.
     */
    private var searchName=""
    /**
     * Book type filter sent with each request: 2 for the all tab (default), 1 for electronic, 0
     * for paper.
     */
    private var isElec = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_shop)
        setStatusBarDarkMode()
        initRecyclerView()
        // Ignores a tap within 500 ms of the previous one. lastClick starts at 0, so the first tap
        // passes, and it is updated even on ignored taps.
        backLayout.setOnClickListener(object : View.OnClickListener {
            var lastClick = 0L
            override fun onClick(view: View) {
                val time = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (time < 500) return
                onBackPressed()
            }
        })

        rg_tab.setOnCheckedChangeListener(this)
        edt_input_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Only toggles the clear button; blank or whitespace-only text hides it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.toString().isBlank()) {
                    delete_search_content.visibility = View.VISIBLE
                } else {
                    delete_search_content.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Loads page 1 on creation. It runs after initRecyclerView so the adapter and its
        // load-more module are already in place.
        onRefresh()
        delete_search_content.setOnClickListener(object : View.OnClickListener {
            var lastClick = 0L
            override fun onClick(view: View) {
                val time = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (time < 500) return
                // Clearing sets searchName to the now-empty text, so the refresh reloads results
                // with no query.
                edt_input_content.text.clear()
                searchName=edt_input_content.text.toString()
                onRefresh()
            }

        })

        edt_input_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //执行搜索
                    searchName = edt_input_content.text.toString()
                    if (TextUtils.isEmpty(searchName)) {
                        toast("请输入搜索内容")
                    } else {
                        onRefresh()
                    }
                }
                // Returns true for every action, so the editor consumes all IME actions, not only
                // search.
                return true
            }
        })

    }

    /**
     * Hides the spinner and disables load-more, so no page request runs while the list is cleared
     * and paging restarts from page 1.
     */
    override fun onRefresh() {
        refreshLayout?.isRefreshing = false
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private val viewModel: ShopViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }

    private fun getData() {

        pageNo++
        viewModel.searchBookFromShop(searchName, Constant.CITY_NAME, isElec, pageNo) {
            stopRefresh()
            // For example, with totalPage 3, page 1 replaces the list, pages 2 and 3 are appended,
            // and after page 3 loadMoreEnd stops further requests.
            if (pageNo == 1)
                adapter.setNewInstance(it.list.toMutableList())
            else
                adapter.addData(it.list)
            // Checked after stopRefresh, so the end state set here is not overwritten by
            // loadMoreComplete.
            if (it.totalPage == pageNo)
                adapter.loadMoreModule?.loadMoreEnd(false)
        }
    }

    private fun stopRefresh() {
        refreshLayout?.let {
            // The spinner is hidden 800 ms after a response arrives, while load-more is re-enabled
            // at once.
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
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))

        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    override fun onCheckedChanged(group: MutilRadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.btn_all_book -> {
                isElec = 2

            }
            R.id.btn_elc_book -> {
                isElec = 1
            }
            R.id.btn_paper_book -> {
                isElec = 0
            }
        }
        // Every checked change reloads from page 1 with the last stored searchName. An id not
        // matched above keeps the current isElec.
        onRefresh()
    }

    inner class Adapter : BaseQuickAdapter<MallBookEntity, BaseViewHolder>(R.layout.item_hot_sale_layout), LoadMoreModule {
        override fun convert(helper: BaseViewHolder, item: MallBookEntity) {
            loadImage(item.thumb, helper.getView<ImageView>(R.id.image))
            helper.setText(R.id.tag, item.tag)
                    .setText(R.id.book_name, item.name)
                    .setText(R.id.tv_price, item.price.toString())
                    .setText(R.id.tv_sales, "销量：${item.saleCount}套")

            // Set again on each bind, capturing the item now shown. Its own lastClick debounces
            // taps at 500 ms.
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                var lastClick = 0L
                override fun onClick(view: View) {
                    val time = System.currentTimeMillis() - lastClick
                    lastClick = System.currentTimeMillis()
                    if (time < 500) return
                    startActivity<ShopDetailsActivity>("id" to item.id)
                }

            })
        }
    }
}
