/*
 * Lets the user search questions by keyword and page through the results. The keyboard search key
 * and pull-to-refresh both go through onRefresh, which resets to page 1, and scrolling near the
 * end calls getData for the next page. getData advances the shared pageNo and asks SearchViewModel
 * for that page. Its callback stops the spinners, replaces or appends rows, and on the last page
 * ends load more and adds the upload footer. Vip rows open only for a vip user; everyone else gets
 * a dialog leading to OpenVipActivity.
 */
package com.valtabex.android.haotiku.ui.test.search

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.loading
import com.valtabex.android.common.numToLetter
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.test.question.SingleQuestionActivity
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionOptionEntity
import com.valtabex.android.haotiku.ui.test.upload.UploadTestPaperActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType

import kotlinx.android.synthetic.main.activity_search_test_questions.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class SearchTestQuestionsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazy, so the activity-scoped ViewModel is fetched on first use after the activity exists.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }
    private val adapter: Adapter by lazy { Adapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window and the inflated
        // layout.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_test_questions)
        setStatusBarDarkMode()
        initRecyclerView()
        // The cache directory is set up before any row is rendered through RichText in convert.
        RichText.initCacheDir(this)
        searchEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                closeSoftKeyInput(this)
                // Blank or whitespace-only text shows a toast and sends no request.
                if (searchEdit.text.isNullOrBlank()) {
                    toast("搜索内容不能为空")
                } else {
                    // This loading dialog is hidden by stopRefresh in the first page's callback.
                    loading(true, "正在搜索...")
                    onRefresh()
                }
            }
            // Returns false even for the search action, so the event is not marked consumed.
            false
        }
        clear.setOnClickListener { searchEdit.setText("") }
        cancel.setOnClickListener { finish() }
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Load more calls getData directly, which increments pageNo and so requests the next page.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.preLoadNumber = 1
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        // The empty view appears when the list has no items, and its upload card opens
        // UploadTestPaperActivity.
        adapter.setEmptyView(
            View.inflate(
                this,
                R.layout.empty_search_test_questions,
                null
            ).apply {
                findViewById<CardView>(R.id.upload).setOnClickListener {
                    startActivity<UploadTestPaperActivity>()
                }
            })
    }

    /**
     * Called only once the last page has arrived, adding the same upload entry below the results.
     */
    private fun setFooterView() {
        val footerView = View.inflate(this, R.layout.foot_search_test_questions, null)
        footerView.findViewById<CardView>(R.id.upload).setOnClickListener {
            startActivity<UploadTestPaperActivity>()
        }
        adapter.setFooterView(footerView)
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        refreshLayout?.run {
            // The pull spinner is hidden after 800 ms, while the loading dialog below is hidden at
            // once.
            postDelayed({
                isRefreshing = false
            }, 800)
        }
        loading(false)
        // Re-enables load more, which onRefresh disabled; getData may end it again right after for
        // the last page.
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    override fun onRefresh() {
        // Load more is turned off during the reset so a scroll cannot call getData while pageNo
        // returns to 0.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // Set to 0 because getData increments before requesting, so a refresh asks for page 1.
        pageNo = 0
        getData()
    }

    /**
     * Shared by getData and its callback; the callback reads the field itself, not a copy of the
     * page sent.
     */
    private var pageNo: Int = 0
    private fun getData() {
        pageNo++
        viewModel.searchQuestion(searchEdit.text.toString(), pageNo) {
            stopRefresh()
            // Example: a refresh takes pageNo from 0 to 1 and replaces the list; a load more takes
            // it to 2 and appends.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // Example: with totalPage 3, the third page ends load more and adds the footer. Pages
            // 1 and 2 leave load more enabled.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(true)
                setFooterView()
            }
        }
    }

    /**
     * Inner, so convert can reach the activity's resources, startActivity and showVipHintDialog.
     */
    inner class Adapter : BaseQuickAdapter<QuestionEntity, BaseViewHolder>(
        R.layout.item_search_test_questions
    ), LoadMoreModule {
        override fun convert(helper: BaseViewHolder, item: QuestionEntity) {
            val iconView = helper.getView<ImageView>(R.id.vip)
            val tagView = helper.getView<ShapeTextView>(R.id.tag)
            tagView.text = item.type.name
            // Both branches set the tag colours, text colour and icon visibility, because recycled
            // rows keep the previous item's styling.
            if (item.vip) {
                tagView.shapeBuilder?.setShapeStrokeColor(resources.getColor(R.color.transparent))
                    ?.setShapeSolidColor(resources.getColor(R.color.blue))?.into(tagView)
                tagView.textColor = resources.getColor(R.color.white)
                iconView.visibility = View.VISIBLE
            } else {
                tagView.shapeBuilder?.setShapeStrokeColor(resources.getColor(R.color.blue))
                    ?.setShapeSolidColor(resources.getColor(R.color.white))?.into(tagView)
                tagView.textColor = resources.getColor(R.color.blue)
                iconView.visibility = View.GONE
            }
            val sb = StringBuilder()
            item.content?.let {
                // content holds a JSON array of options. Each option adds "<br>", its label from
                // numToLetter(index), ":" and its content, so two options give two such segments
                // in order.
                val list = JSON.parseArray(it, QuestionOptionEntity::class.java)
                for (i in list.indices) {
                    sb.append("<br>" + numToLetter(i) + ":" + list[i].content)
                }
            }
            val contentView = helper.getView<TextView>(R.id.content)
            // The HTML shown depends on hitType: 0 shows the title only, 2 shows the options only,
            // and any other value shows the title followed by the options.
            RichText.from(
                when (item.hitType) {
                    0 -> {
                        item.title
                    }
                    2 -> {
                        sb.toString()
                    }
                    else -> {
                        item.title + sb.toString()
                    }
                }
            ).type(
                RichType.html
            ).size(Int.MIN_VALUE, Int.MIN_VALUE)
                .into(contentView)
            // The row and the content TextView get the same gating logic, each with its own
            // listener.
            helper.itemView.setOnClickListener {
                if (item.vip) {
                    // Only a logged-in user whose vip flag is true opens a vip question; a null
                    // login or user counts as non-vip.
                    if (App.loginEntity?.user?.vip == true) {
                        startActivity<SingleQuestionActivity>(
                            "id" to item.id,
                            "isLook" to true,
                            "isSearch" to true
                        )
                    } else {
                        showVipHintDialog()
                    }
                } else {
                    startActivity<SingleQuestionActivity>(
                        "id" to item.id,
                        "isLook" to true,
                        "isSearch" to true
                    )
                }
            }
            contentView.setOnClickListener {
                if (item.vip) {
                    if (App.loginEntity?.user?.vip == true) {
                        startActivity<SingleQuestionActivity>(
                            "id" to item.id,
                            "isLook" to true,
                            "isSearch" to true
                        )
                    } else {
                        showVipHintDialog()
                    }
                } else {
                    startActivity<SingleQuestionActivity>(
                        "id" to item.id,
                        "isLook" to true,
                        "isSearch" to true
                    )
                }
            }
        }
    }

    /**
     * The dialog ignores outside touches and the back key, so it closes only through the close
     * view or buyVip. buyVip dismisses the dialog and then opens OpenVipActivity.
     */
    fun showVipHintDialog() {
        AnyLayer.dialog(this)
            .contentView(R.layout.dialog_buy_vip_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnKeyBack(false)
            .onClickToDismiss(R.id.close)
            .onClick(Layer.OnClickListener { layer, _ ->
                layer.dismiss()
                startActivity(OpenVipActivity::class.java)
            }, R.id.buyVip)
            .show()
    }
}
