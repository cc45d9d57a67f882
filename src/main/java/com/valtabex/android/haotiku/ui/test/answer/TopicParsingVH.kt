/*
 * Keeps the content TextView of an explanation row so TopicParsingDelegate can render textExplain
 * into it.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.matisse.R

class TopicParsingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content: TextView = itemView.findViewById(R.id.content)
}
