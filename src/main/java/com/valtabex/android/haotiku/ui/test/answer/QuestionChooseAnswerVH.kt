/*
 * Holds the option's circular letter label and its content text view, each looked up once per
 * view; the content id comes from the com.lxj.matisse R class.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.widget.CircleTextView
import com.valtabex.android.haotiku.R

class QuestionChooseAnswerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val index: CircleTextView = itemView.findViewById(R.id.index)
    val content: TextView = itemView.findViewById(com.lxj.matisse.R.id.content)
}
