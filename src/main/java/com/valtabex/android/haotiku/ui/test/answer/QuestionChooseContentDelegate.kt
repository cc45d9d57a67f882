/*
 * Renders the stem of a choice question. onCreateViewHolder inflates a row layout and wraps it in
 * a QuestionChooseContentVH, and onBindViewHolder renders the item's content as HTML into that
 * holder's TextView.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseContent
import com.drakeet.multitype.ItemViewDelegate
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType

/**
 * 选择题题干
 */
class QuestionChooseContentDelegate() :
    ItemViewDelegate<QuestionChooseContent, QuestionChooseContentVH>() {

    override fun onBindViewHolder(holder: QuestionChooseContentVH, item: QuestionChooseContent) {
        // The content string is parsed as HTML, so markup in it is rendered rather than shown as
        // raw text; TopicParsingDelegate uses the same builder chain.
        RichText.from(item.content)
            .type(RichType.html)
            .size(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(holder.content)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): QuestionChooseContentVH {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the layout params resolve against it.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_choice_question_layout, parent, false)
        return QuestionChooseContentVH(view)
    }
}
