/*
 * Shows a three-level expandable list of ImportantPointEntity items loaded through
 * ImportantViewModel. Each top-level row nests a ChildAdapter list, and each child row nests a
 * GrandsonAdapter list. Tapping a grandson's start card opens ImportantDetailsActivity. Startup
 * shows a loading indicator, wires the recycler, then runs the same refresh path a swipe uses. The
 * ViewModel callback fills the adapter, hides loading and stops the refresh spinner.
 */
package com.valtabex.android.haotiku.ui.test.important

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ImportantPointEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar

import org.jetbrains.anko.startActivity

///重点专项
class ImportantActivity :BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazily created, so the adapter is first built when initChapterRecycler attaches it to the
     * RecyclerView.
     */
    private val adapter by lazy {
        Adapter()
    }
    private val viewModel by lazy {
        // Scoped to this activity through ViewModelProviders, so the same ImportantViewModel
        // instance is returned for every call here.
        ViewModelProviders.of(this).get(ImportantViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_important)
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener {
            onBackPressed()
        }
        // The indicator stays up until getData's callback calls loading(false).
        loading(true, "获取题目中...")

        initChapterRecycler()
        // Invoked directly for the first load, so a swipe and the initial fetch share one code
        // path.
        onRefresh()
    }

    private fun initChapterRecycler() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }

    override fun onRefresh() {
        // Clears the current rows before requesting, so stale data is not shown while the new
        // request is in flight.
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        getData()
    }

    private fun getData() {
        viewModel.getImportantPoint {
            data ->
            adapter.setNewInstance(data.toMutableList())
            loading(false)
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let {
                // The spinner is stopped 800 ms after the data arrives, not immediately. The safe
                // call skips this if the layout has no refreshLayout.
                it.postDelayed(Runnable {
                    it.isRefreshing = false
                }, 800)
            }

        }
    }


    inner class Adapter :
        BaseQuickAdapter<ImportantPointEntity, BaseViewHolder>(R.layout.item_chapter_practice_layout) {
        /**
         * Binds a top-level row; the progress text and the bar both come from answerCount over
         * questionCount, e.g. 3 answered of 10 shows "3/10" with the bar at 3 of max 10.
         */
        override fun convert(helper: BaseViewHolder, item: ImportantPointEntity) {

            helper.setText(R.id.name, item.name)
            //顶部
            val topLine = helper.getView<View>(R.id.topLine)
            //底部
            val bottomLine = helper.getView<View>(R.id.bottomLine)
            //横线上ICON
            val icon = helper.getView<ImageView>(R.id.icon)
            //进度文字
            helper.getView<TextView>(R.id.progressText).text = "${item.answerCount}/${item.questionCount}"

            //进度条
            val progress = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progress.max = item.questionCount
            progress.progress = item.answerCount

            val recyclerView = helper.getView<RecyclerView>(R.id.childRecycler)
            recyclerView.layoutManager = LinearLayoutManager(this@ImportantActivity)
            // A null childs list becomes an empty list, so the nested adapter never receives null.
            recyclerView.adapter = ChildAdapter(item.childs ?: arrayListOf())

            // A row without children hides both connector lines and gets no click listener, so it
            // cannot be expanded.
            if (item.childs == null || item.childs?.isEmpty() == true) {
                topLine.visibility = View.GONE
                bottomLine.visibility = View.GONE
            } else {


                // Each tap flips the nested list between GONE and VISIBLE and swaps the plus/minus
                // icon and the arrow image to match.
                helper.itemView.setOnClickListener {
                    if (recyclerView.visibility == View.GONE) {
                        icon.setBackgroundResource(R.mipmap.ic_min)
                        recyclerView.visibility = View.VISIBLE
                        helper.getView<View>(R.id.arrow)
                            .setBackgroundResource(R.mipmap.ic_chapter_ex)
                    } else {
                        icon.setBackgroundResource(R.mipmap.ic_plus)
                        recyclerView.visibility = View.GONE
                        helper.getView<View>(R.id.arrow).setBackgroundResource(R.mipmap.ic_more)
                    }
                }
                // A recycled holder may still be expanded from an earlier row, so the nested list
                // is rebound to this item's children.
                if (recyclerView.visibility == View.VISIBLE) {
                    recyclerView.adapter = ChildAdapter(item.childs!!)
                    recyclerView.adapter?.notifyDataSetChanged()
                }

            }


            // The first row hides its top line and the last row hides its bottom line. With three
            // rows, index 0 loses the top line and index 2 loses the bottom line. Middle rows keep
            // the visibility set earlier in this method.
            val index = helper.adapterPosition
            if (index == 0) {
                topLine.visibility = View.GONE
                bottomLine.visibility = View.VISIBLE
            } else if (index == data.size - 1) {
                topLine.visibility = View.VISIBLE
                bottomLine.visibility = View.GONE
            }

        }

    }

    inner class ChildAdapter(data: MutableList<ImportantPointEntity>) :
        BaseQuickAdapter<ImportantPointEntity, BaseViewHolder>(R.layout.item_important_child_layout, data) {
        override fun convert(helper: BaseViewHolder, item: ImportantPointEntity) {
            helper.setText(R.id.chapterName, item.name)
            //进度文字
            helper.getView<TextView>(R.id.progressText).text = "${item.answerCount}/${item.questionCount}"
            val progress = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progress.max = item.questionCount
            progress.progress = item.answerCount
            // Leaf children stop here, so they get no click listener and their nested list is left
            // as it is.
            if (item.childs == null || (item.childs?.size ?: 0) <= 0) {
                //子集为空
                return
            }
            val recyclerView = helper.getView<RecyclerView>(R.id.childRecycler)
            // The grandson adapter and layout manager are created each time the list is expanded.
            // Collapsing only hides the list.
            helper.itemView.setOnClickListener {

                if (recyclerView.visibility == View.GONE) {
                    recyclerView.visibility = View.VISIBLE
                    recyclerView.layoutManager = LinearLayoutManager(this@ImportantActivity)
                    recyclerView.adapter = GrandsonAdapter(item.childs!!)
                } else {
                    recyclerView.visibility = View.GONE
                }
            }
            if (recyclerView.visibility == View.VISIBLE) {
                recyclerView.adapter = GrandsonAdapter(item.childs!!)
                recyclerView.adapter?.notifyDataSetChanged()
            }

        }
    }

    inner class GrandsonAdapter(data: MutableList<ImportantPointEntity>) :
        BaseQuickAdapter<ImportantPointEntity, BaseViewHolder>(R.layout.item_important_grandson_layout, data) {
        override fun convert(helper: BaseViewHolder, item: ImportantPointEntity) {
            helper.setText(R.id.title, item.name)
            helper.getView<CardView>(R.id.start).setOnClickListener {
                // Sends the grandson's parentId plus its position within this grandson list, read
                // at tap time.
                startActivity<ImportantDetailsActivity>(Pair("id",item.parentId),Pair("index",helper.adapterPosition))
            }
            val learn = helper.getView<TextView>(R.id.learn)
            // The lean flag picks both the label and its colour: blue for mastered, grey
            // otherwise.
            if (item.lean) {
                learn.text = "已掌握"
                learn.setTextColor(resources.getColor(R.color.blue))
            } else {
                learn.text = "未掌握"
                learn.setTextColor(resources.getColor(R.color.color999))
            }

        }
    }


}
