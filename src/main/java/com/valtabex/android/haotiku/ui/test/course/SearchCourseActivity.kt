/*
 * Searches courses by the text in the search box and shows the results as a paged list with
 * pull-to-refresh and load-more. The keyboard's search action calls onRefresh. onRefresh empties
 * the list, resets pageNo and calls getData, which fetches the next page through the view model.
 * Page 1 replaces the list, later pages are appended, and load-more stops when pageNo equals
 * totalPage. A clear button follows the box's text, and each result row holds its own nested tag
 * list.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager

class SearchCourseActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CouseViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }

    /**
     * Last page requested; 0 before any search, so the first getData asks for page 1.
     */
    private var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_course)
        setStatusBarDarkMode()
        initRecyclerView()
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener {
            onBackPressed()
        }
        // Only the search action starts a search. Returning false leaves the action unconsumed, so
        // the editor still runs its default handling.
        findViewById<EditText>(R.id.searchEdit).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onRefresh()
                closeSoftKeyInput(this@SearchCourseActivity)
            }
            return@setOnEditorActionListener false
        }
        // The clear button is visible only while the box holds non-blank text; text made only of
        // spaces counts as blank.
        findViewById<EditText>(R.id.searchEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<FrameLayout>(R.id.clear).visibility =
                    if (s.isNullOrBlank()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Emptying the text fires afterTextChanged above, which hides this button. The results
        // already shown stay until the next search.
        findViewById<FrameLayout>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.searchEdit).setText("")
        }
    }

    override fun onRefresh() {
        // Load-more stays off while the list is emptied and page 1 is fetched; stopRefresh turns
        // it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo++
        viewModel.pageCourse(findViewById<EditText>(R.id.searchEdit).text.toString(), pageNo) {
            // This runs before loadMoreEnd, so on the last page the end state is not replaced by
            // loadMoreComplete.
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            }else{
                adapter.addData(it.list)
            }
            // Example: with totalPage 2, the reply for page 2 ends load-more.
            if(it.totalPage==pageNo){
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * The refresh spinner is hidden after 800 ms, while load-more is re-enabled and marked
     * complete at once.
     */
    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.postDelayed(Runnable {
            refreshLayout.isRefreshing = false
        }, 800)
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchCourseActivity)
            this.adapter = this@SearchCourseActivity.adapter
        }
        val emptyView = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(emptyView)
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
    }

    inner class Adapter() :
        BaseQuickAdapter<CourseEntity, BaseViewHolder>(R.layout.item_search_course_layout),
        LoadMoreModule {
        override fun convert(helper: BaseViewHolder, item: CourseEntity) {
            helper.setText(R.id.title, item.title)
            val price = helper.getView<TextView>(R.id.price)
            // Free courses hide the price view and show the free label in R.id.free. Paid courses
            // show the price view and put the price number in that same R.id.free field.
            if (item.free) {
                price.visibility = View.GONE
                helper.setText(R.id.free, "免费")
            } else {
                price.visibility = View.VISIBLE
                helper.setText(R.id.free, item.price.toString())
            }
            val tagRecycler = helper.getView<RecyclerView>(R.id.tag)
            // Horizontal scrolling is turned off so the nested tag list cannot scroll sideways
            // inside the row; the flex layout lays the tags out within the row's width.
            tagRecycler.layoutManager =
                object : FlexboxLayoutManager(this@SearchCourseActivity) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }

                }
            // The tags string is split on commas into one chip per entry, so "a,b" gives two tags.
            val tags: MutableList<String> = item.tags.split(",") as MutableList<String>
            tagRecycler.adapter = TagAdapter(tags)
            // The divider line is hidden only for the row at adapter position 0.
            helper.getView<View>(R.id.line).visibility =
                if (helper.adapterPosition == 0) View.GONE else View.VISIBLE
            val featured = helper.getView<ShapeTextView>(R.id.featured)
            // The title set above is written again in both branches, padded with spaces only when
            // the course is recommended and the featured badge is shown.
            if (item.recommend) {
                // leading spaces leave room for the "featured" badge drawn over the title
                helper.setText(R.id.title, "               " + item.title)
                featured.visibility = View.VISIBLE
            } else {
                helper.setText(R.id.title, item.title)
                featured.visibility = View.GONE
            }
        }

    }

    /**
     * Shows each tag string in its own item; the list passed in becomes this adapter's data.
     */
    inner class TagAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_layout,list){
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text,item)
        }

    }
}
