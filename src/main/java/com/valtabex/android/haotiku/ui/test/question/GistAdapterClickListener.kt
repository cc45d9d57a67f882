package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.view.View.OnClickListener

import com.valtabex.android.haotiku.ui.test.important.ImportantDetailsActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivity

class GistAdapterClickListener(private val adapter: QuestionFragment.GistAdapter, private val helper: BaseViewHolder) : OnClickListener {
    override fun onClick(view: View) {
        // The row position indexes kaodiansId, so that list must be non-null and in the same order
        // as the rows.
        adapter.fragment.activity?.startActivity<ImportantDetailsActivity>("id" to adapter.fragment.subDataBean.kaodiansId!![helper.adapterPosition], "index" to
                helper.adapterPosition)
    }
}
