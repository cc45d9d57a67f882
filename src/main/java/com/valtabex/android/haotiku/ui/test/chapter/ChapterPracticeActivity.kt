/*
 * Shows a list of practice chapters, each with an answered/total progress bar and a collapsible
 * nested list of child chapters. The activity asks ChapterViewModel for the chapter list when it
 * is created, on every resume and on pull-to-refresh. The callback hands the list to Adapter,
 * hides the loading dialog and ends the refresh spinner. Adapter binds each top-level chapter and
 * builds a ChildAdapter for its children, whose start card opens QuestionActivity for that child
 * chapter.
 */
package com.valtabex.android.haotiku.ui.test.chapter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ChapterEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_chapter_practice.*

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class ChapterPracticeActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter: Adapter by lazy { Adapter() }
    /**
     * Created directly through the factory, so this activity holds its own plain instance rather
     * than one kept in a ViewModelStore.
     */
    private val viewModel: ChapterViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ChapterViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_practice)
        backLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The loading dialog stays up until the first getChapter callback switches it off.
        loading(true, "获取题目中...")
        initChapterRecycler()
    }

    private fun initChapterRecycler() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        getData()
    }

    /**
     * Each call starts a new request, and the callback replaces the whole adapter list rather than
     * appending, so repeated refreshes do not duplicate chapters.
     */
    private fun getData() {
        viewModel.getChapter {
            loge("getChapter: ${it.size}")
            adapter.setNewInstance(it)
            loading(false)
            // The null check guards the synthetic view lookup, and the spinner is cleared 800 ms
            // later, so a quick reply still shows it briefly.
            refreshLayout?.let {
                it.postDelayed({
                    it.isRefreshing = false
                }, 800)
            }
        }
    }

    /**
     * Refetches every time the screen comes back to the foreground, such as on return from
     * QuestionActivity, so the answered counts are reloaded; on first start this runs after the
     * fetch from onCreate.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onRefresh() {
        getData()
    }

    inner class Adapter : BaseQuickAdapter<ChapterEntity, BaseViewHolder>(R.layout.item_chapter_practice_layout) {
        override fun convert(helper: BaseViewHolder, item: ChapterEntity) {
            helper.setText(R.id.name, item.name)
            val topLine = helper.getView<View>(R.id.topLine)
            val bottomLine = helper.getView<View>(R.id.bottomLine)
            val icon = helper.getView<ImageView>(R.id.icon)
            // Shows answered over total, for example 3/10, and the bar below uses the same two
            // counts as progress and max.
            helper.getView<TextView>(R.id.progressText).text =
                "${item.answerCount}/${item.questionCount}"
            val progressBar = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progressBar.max = item.questionCount
            progressBar.progress = item.answerCount
            val childRecycler = helper.getView<RecyclerView>(R.id.childRecycler)
            // The nested list does not scroll on its own; the outer list scrolls it
            childRecycler.layoutManager = object : LinearLayoutManager(this@ChapterPracticeActivity) {
                override fun canScrollVertically() = false
            }
            // A null child list becomes an empty adapter, so the nested list still has an adapter.
            childRecycler.adapter = ChildAdapter(item.childs ?: arrayListOf())
            // With no children both connector lines are hidden and no expand listener is attached.
            if (item.childs.isNullOrEmpty()) {
                topLine.visibility = View.GONE
                bottomLine.visibility = View.GONE
            } else {
                // Tapping the item expands or collapses its child chapters
                helper.itemView.setOnClickListener {
                    // Toggles on the nested list's current visibility, swapping the icon and arrow
                    // images to match.
                    if (childRecycler.visibility == View.GONE) {
                        icon.backgroundResource = R.mipmap.ic_min
                        childRecycler.visibility = View.VISIBLE
                        helper.getView<View>(R.id.arrow).backgroundResource = R.mipmap.ic_chapter_ex
                    } else {
                        icon.backgroundResource = R.mipmap.ic_plus
                        childRecycler.visibility = View.GONE
                        helper.getView<View>(R.id.arrow).backgroundResource = R.mipmap.ic_more
                    }
                }
                if (childRecycler.visibility == View.VISIBLE) {
                    childRecycler.adapter = ChildAdapter(item.childs!!)
                    childRecycler.adapter?.notifyDataSetChanged()
                }
            }
            when {
                // The first branch wins, so a single-item list counts as first: top line hidden,
                // bottom line shown, even if the children check hid both.
                helper.adapterPosition == 0 -> {
                    topLine.visibility = View.GONE
                    bottomLine.visibility = View.VISIBLE
                }
                helper.adapterPosition == data.size - 1 -> {
                    topLine.visibility = View.VISIBLE
                    bottomLine.visibility = View.GONE
                }
            }
        }
    }

    inner class ChildAdapter(list: List<ChapterEntity>) :
        BaseQuickAdapter<ChapterEntity, BaseViewHolder>(
            R.layout.item_child_chapter_practice_layout,
            list.toMutableList()
        ) {
        override fun convert(helper: BaseViewHolder, item: ChapterEntity) {
            helper.setText(R.id.name, item.name)
            helper.getView<CardView>(R.id.start).setOnClickListener {
                // Passes the child chapter's id and a fixed source value to QuestionActivity.
                startActivity<QuestionActivity>("source_id" to item.id, "source" to 1)
            }
            helper.getView<TextView>(R.id.progressText).text =
                "${item.answerCount}/${item.questionCount}"
            val progressBar = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progressBar.max = item.questionCount
            progressBar.progress = item.answerCount
        }
    }
}
