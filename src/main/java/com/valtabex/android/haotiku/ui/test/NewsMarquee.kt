/*
 * Shows the news titles in the marquee in list order. It also stores a mutable copy of the full
 * news list in App.news.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.NewsEntity
import com.gongwen.marqueen.SimpleMF

class NewsMarquee(private val marqueeFactory: SimpleMF<String>) : (List<NewsEntity>) -> Unit {

    override fun invoke(list: List<NewsEntity>) {
        marqueeFactory.setData(list.map {
            it.title
        })
        App.news = list.toMutableList()
    }
}
