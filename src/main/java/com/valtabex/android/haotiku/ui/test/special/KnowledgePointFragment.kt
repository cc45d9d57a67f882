/*
 * Shows a three-level tree of knowledge points with answered/total progress, and opens a question
 * screen from a third-level entry. The fragment asks SpecialPracticeViewModel.getKnowledge for the
 * top-level list and hands it to Adapter. Each top row builds a ChildAdapter over its childs, and
 * each child row builds a GrandsonAdapter over its own childs; tapping a row shows or hides its
 * nested list. Setup, pull-to-refresh and onResume all go through getData, which swaps in the new
 * list and clears the loading and refresh indicators.
 */
package com.valtabex.android.haotiku.ui.test.special

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.KnowledgeEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

import kotlinx.coroutines.cancelChildren

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar

class KnowledgePointFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private val adapter by lazy { Adapter() }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
     * configuration changes but is not shared with the host activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SpecialPracticeViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_special_practice_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The loading indicator stays up until the first getKnowledge callback calls
        // loading(false).
        loading(true, "获取题目中...")
        initRecycler()
        onRefresh()
    }

    private fun initRecycler() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val emptyView = View.inflate(activity, R.layout.empty_data_layout, null)
        // The adapter shows this view whenever its list is empty, including after a refresh that
        // returns nothing.
        adapter.setEmptyView(emptyView)
        getData()
    }

    /**
     * Each callback replaces the whole adapter list rather than merging into it. Repeated calls
     * from initRecycler, onRefresh and onResume therefore end with the latest result shown.
     */
    private fun getData() {
        viewModel.getKnowledge {
            loge("getChapter: ${it.size}")
            adapter.setNewInstance(it.toMutableList())
            loading(false)
            // The refresh spinner is cleared 800 ms after the data is applied. Posting the change
            // through the layout runs it on the UI thread.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let { layout -> layout.postDelayed(Runnable { layout.isRefreshing = false }, 800) }
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onRefresh() {
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels jobs still running in the view model's scope once the view is gone. A
        // getKnowledge callback arriving later would call requireView, which throws when there is
        // no view.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }


    /**
     * Binds top-level rows. A row expands into a ChildAdapter list only when its childs list is
     * non-empty.
     */
    inner class Adapter :
        BaseQuickAdapter<KnowledgeEntity, BaseViewHolder>(R.layout.item_chapter_practice_layout) {
        override fun convert(helper: BaseViewHolder, item: KnowledgeEntity) {
            helper.setText(R.id.chapterName, item.name)
            val topLine = helper.getView<View>(R.id.topLine)
            val bottomLine = helper.getView<View>(R.id.bottomLine)
            val icon = helper.getView<ImageView>(R.id.icon)
            val progressText = helper.getView<TextView>(R.id.progressText)
            // With answerCount 3 and questionCount 10, the text reads "3/10" and the bar is set to
            // max 10 with progress 3.
            progressText.text = "${item.answerCount}/${item.questionCount}"
            val progressBar = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progressBar.setMax(item.questionCount)
            progressBar.setProgress(item.answerCount)

            // The nested list scrolls together with the outer list
            val childRecycler = helper.getView<RecyclerView>(R.id.childRecycler)
            // Because vertical scrolling is turned off, the nested list lays out at full height
            // and the outer RecyclerView handles all scrolling.
            childRecycler.layoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            // True when childs is null or empty, so rows without children hide both connector
            // lines and get no expand listener; a recycled row's list, icons and listener are
            // put back collapsed.
            if (item.childs?.isEmpty() != false) {
                topLine.visibility = View.GONE
                bottomLine.visibility = View.GONE
                childRecycler.visibility = View.GONE
                icon.backgroundResource = R.mipmap.ic_plus
                helper.getView<View>(R.id.arrow).backgroundResource = R.mipmap.ic_more
                helper.itemView.setOnClickListener(null)
            } else {

                // A new ChildAdapter is built on every bind, so the nested list always reflects
                // the item now bound to this view.
                childRecycler.adapter = ChildAdapter(item.childs ?: ArrayList())

                // Tapping toggles between two states. Expanded uses ic_min and ic_chapter_ex with
                // the list visible; collapsed uses ic_plus and ic_more with the list gone.
                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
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
                })
                // The expanded state lives in the view's visibility, not in the item. A view that
                // is already expanded at bind time gets its child adapter rebuilt and redrawn at
                // once.
                if (childRecycler.visibility == View.VISIBLE) {
                    childRecycler.adapter = ChildAdapter(item.childs ?: ArrayList())
                    childRecycler.adapter?.notifyDataSetChanged()
                }
            }

            // This runs after the childs branch, so it overrides the connector lines on the first
            // and last rows. In a list of 5, position 0 shows only the bottom line and position 4
            // shows only the top line. Positions 1 to 3 keep whatever the branch above set. With a
            // single row, position 0 matches first, so only the bottom line shows.
            when (helper.adapterPosition) {
                0 -> {
                    topLine.visibility = View.GONE
                    bottomLine.visibility = View.VISIBLE
                }
                data.size - 1 -> {
                    topLine.visibility = View.VISIBLE
                    bottomLine.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Binds second-level rows. A row gets an expand toggle only when it has grandchildren.
     */
    inner class ChildAdapter(list: MutableList<KnowledgeEntity>) :
        BaseQuickAdapter<KnowledgeEntity, BaseViewHolder>(R.layout.item_important_child_layout, list) {
        override fun convert(helper: BaseViewHolder, item: KnowledgeEntity) {
            helper.setText(R.id.chapterName, item.name)
            val progressText = helper.getView<TextView>(R.id.progressText)
            progressText.text = "${item.answerCount}/${item.questionCount}"
            val progressBar = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progressBar.setMax(item.questionCount)
            progressBar.setProgress(item.answerCount)

            // Rows with null or empty childs stop here, so they get no click listener and no
            // nested list setup.
            if (item.childs?.isEmpty() != false) {
                return
            }
            val childRecycler = helper.getView<RecyclerView>(R.id.childRecycler)
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (childRecycler.visibility == View.GONE) {
                        childRecycler.visibility = View.VISIBLE
                        // The layout manager and GrandsonAdapter are attached only on the first
                        // expansion, not on every bind. Vertical scrolling is turned off here as
                        // in the top-level list.
                        childRecycler.layoutManager = object : LinearLayoutManager(activity) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }
                        childRecycler.adapter =
                            GrandsonAdapter(item.childs ?: ArrayList())
                    } else {
                        childRecycler.visibility = View.GONE
                    }
                }
            })
            // If the bound view is already expanded, the nested list is rebuilt from the current
            // item's childs.
            if (childRecycler.visibility == View.VISIBLE) {
                childRecycler.adapter =
                    GrandsonAdapter(item.childs ?: ArrayList())
                childRecycler.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Binds third-level rows. These rows have no nested list; their start card opens a question
     * session.
     */
    inner class GrandsonAdapter(list: MutableList<KnowledgeEntity>) :
        BaseQuickAdapter<KnowledgeEntity, BaseViewHolder>(R.layout.item_child_chapter_practice_layout, list) {
        override fun convert(helper: BaseViewHolder, item: KnowledgeEntity) {
            helper.setText(R.id.chapterName, item.name)

            helper.getView<CardView>(R.id.start).setOnClickListener {
                // Anko's startActivity puts each pair into the Intent as an extra.
                // QuestionActivity receives the entry's id under "source_id" and the value 3 under
                // "source".
                helper.itemView.context.startActivity<QuestionActivity>(
                    "source_id" to item.id,
                    "source" to 3
                )
            }
            val progressText = helper.getView<TextView>(R.id.progressText)
            progressText.text = "${item.answerCount}/${item.questionCount}"
            val progressBar = helper.getView<ZzHorizontalProgressBar>(R.id.progressBar)
            progressBar.setMax(item.questionCount)
            progressBar.setProgress(item.answerCount)

        }
    }
}
