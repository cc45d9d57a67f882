/*
 * Opens ArticleDetailsActivity for one recommended article and ignores taps that come within 500
 * ms of the previous tap. The LongRef comes from the caller, so every listener built with the same
 * ref shares one debounce clock.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.haotiku.api.ArticleEntity
import com.valtabex.android.haotiku.ui.test.article.ArticleDetailsActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

class RecommendedArticleClickListener(
    private val lastClick: Ref.LongRef,
    private val helper: BaseViewHolder,
    private val item: ArticleEntity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val time = System.currentTimeMillis() - lastClick.element
        // The timestamp is updated even for ignored taps. With lastClick at 0, a tap at 1000 ms
        // goes through, but taps every 300 ms after that never do.
        lastClick.element = System.currentTimeMillis()
        if (time < 500) {
            return
        }
        helper.itemView.context.startActivity<ArticleDetailsActivity>("id" to item.id)
    }
}
