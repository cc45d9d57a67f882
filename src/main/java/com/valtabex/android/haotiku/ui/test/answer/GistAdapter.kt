/*
 * Binds a list of answer-point strings, one per row, putting each string into the row's text view;
 * the list is supplied at construction.
 */
package com.valtabex.android.haotiku.ui.test.answer

import com.valtabex.android.haotiku.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 答案要点列表
 */
class GistAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gist, list) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.text, item)

    }

}
