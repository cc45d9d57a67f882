// Stand-in for MarqueeView's OnItemClickListener (com.gongwen.marqueen.util).
package com.gongwen.marqueen.util

interface OnItemClickListener<V, E> {
    fun onItemClickListener(mView: V?, data: E?, position: Int)
}
