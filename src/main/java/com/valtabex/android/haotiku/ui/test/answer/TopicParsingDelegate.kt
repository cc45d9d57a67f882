/*
 * Shows the explanation of a question. The row layout is inflated into a TopicParsingVH, and each
 * bind renders the entity's textExplain as HTML into its TextView.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.question.bean.TopicParsing
import com.drakeet.multitype.ItemViewDelegate
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType

class TopicParsingDelegate : ItemViewDelegate<TopicParsing, TopicParsingVH>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): TopicParsingVH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_topic_parsing_layout1, parent, false)
        return TopicParsingVH(view)
    }

    override fun onBindViewHolder(holder: TopicParsingVH, item: TopicParsing) {
        // The !! throws NullPointerException when the item has no entity, so entity must be set
        // before the item reaches the adapter.
        val entity = item.entity!!
        RichText.from(entity.textExplain)
            .type(RichType.html)
            .size(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(holder.content)
    }
}
