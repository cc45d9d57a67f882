// Stand-in for WheelView's WheelAdapter (com.contrarywind.adapter).
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T
    fun indexOf(o: T): Int
}
