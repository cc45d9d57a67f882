package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.important.ImportantDetailsActivity
import com.valtabex.android.haotiku.ui.test.important.ImportantViewModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivity

class GistAdapterClickListener(private val adapter: QuestionFragment.GistAdapter, private val helper: BaseViewHolder) : OnClickListener {
    override fun onClick(view: View) {
        // The row position indexes kaodiansId, so that list must be non-null and in the same order
        // as the rows. The detail screen takes a parent id and a place among its children, as the
        // key-point tree passes them, so the point is looked up in the tree first.
        val id = adapter.fragment.subDataBean.kaodiansId!![helper.adapterPosition]
        ImportantViewModel().getImportantPoint { tree ->
            val all = generateSequence(tree) { level -> level.flatMap { it.childs }.ifEmpty { null } }.flatten()
            val point = all.firstOrNull { it.id == id } ?: return@getImportantPoint
            val siblings = all.firstOrNull { it.id == point.parentId }?.childs ?: tree
            adapter.fragment.activity?.startActivity<ImportantDetailsActivity>("id" to point.parentId, "index" to siblings.indexOf(point))
        }
    }
}
