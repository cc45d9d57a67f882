/*
 * Holds the content TextView of a choice-question row, which QuestionChooseContentDelegate fills
 * on every bind.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.matisse.R

/**
 * 选择题题干
 */
class QuestionChooseContentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content: TextView = itemView.findViewById(R.id.content)
}
