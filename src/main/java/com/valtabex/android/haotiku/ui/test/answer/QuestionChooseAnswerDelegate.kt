/*
 * Renders one answer option in a MultiType list. The label shows numToLetter of the option index,
 * and RichText renders the body from HTML. When item.answer equals that letter, the label is
 * filled with the correct-answer color; otherwise it gets a white fill with blue stroke and text.
 * Both branches set all three colors, so a recycled view never keeps another option's highlight.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtabex.android.common.numToLetter
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionChooseAnswer
import com.drakeet.multitype.ItemViewDelegate
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType

class QuestionChooseAnswerDelegate :
    ItemViewDelegate<QuestionChooseAnswer, QuestionChooseAnswerVH>() {
    override fun onBindViewHolder(holder: QuestionChooseAnswerVH, item: QuestionChooseAnswer) {
        holder.index.text = numToLetter(item.index)
        RichText.from(item.content)
            .type(RichType.html)
            .size(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(holder.content)
        // For answer "B", only the option whose index maps to "B" is drawn as correct; the match
        // is an exact string comparison.
        if (item.answer == numToLetter(item.index)) {
            drawCorrectOptions( holder, item)
        } else {
            drawOptions( holder)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): QuestionChooseAnswerVH {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        val view: View = inflater.inflate(R.layout.item_choose_answer_layout, parent,false)
        return QuestionChooseAnswerVH(view)
    }
    private fun drawOptions( holder: QuestionChooseAnswerVH) {
        holder.index.setBackColor(holder.itemView.context.resources.getColor(R.color.white))
        holder.index.setMyStrokeColor(holder.itemView.context.resources.getColor(R.color.blue))
        holder.index.setMyTextColor(holder.itemView.context.resources.getColor(R.color.blue))
    }

    private fun drawCorrectOptions( holder: QuestionChooseAnswerVH, item: QuestionChooseAnswer) {
        holder.index.text = numToLetter(item.index)
        holder.index.setBackColor(holder.itemView.context.resources.getColor(R.color.correct_answer))
        holder.index.setMyStrokeColor(holder.itemView.context.resources.getColor(R.color.correct_answer))
        holder.index.setMyTextColor(holder.itemView.context.resources.getColor(R.color.white))
    }
}
