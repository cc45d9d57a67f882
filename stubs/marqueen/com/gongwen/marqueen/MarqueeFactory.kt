// Stand-in for MarqueeView's MarqueeFactory (com.gongwen.marqueen): builds one item view per datum.
package com.gongwen.marqueen

import android.content.Context
import android.view.View

abstract class MarqueeFactory<T : View, E>(protected val mContext: Context?) {
    private val items = ArrayList<E>()
    private val views = ArrayList<T>()
    private var marqueeView: MarqueeView<T, E>? = null

    protected abstract fun generateMarqueeItemView(data: E): T

    fun setData(datas: List<E>?) {
        items.clear()
        datas?.let { items.addAll(it) }
        views.clear()
        items.forEach { views.add(generateMarqueeItemView(it)) }
        marqueeView?.refresh()
    }

    fun getData(): List<E> = items

    fun getMarqueeViews(): List<T> = views

    internal fun attach(view: MarqueeView<T, E>) {
        marqueeView = view
    }
}
