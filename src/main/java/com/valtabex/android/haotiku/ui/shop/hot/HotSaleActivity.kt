/*
 * Shows a vertical list of images, one row per string in App.imgList, under an action bar titled
 * 热卖推荐. onCreate sets the layout and title, then initRecyclerView attaches a linear layout manager
 * and the lazily built Adapter, whose convert loads each string into the row's image view.
 */
package com.valtabex.android.haotiku.ui.shop.hot

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_hot_sale.*

class HotSaleActivity : BaseActionBarActivity() {

    private val adapter by lazy { Adapter(App.imgList) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_sale)
        setActionBarTitle("热卖推荐")
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

    }

    // Each item is a string handed straight to loadImage; rows have no click handling or paging.
    inner class Adapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hot_sale_layout, list) {
        override fun convert(helper: BaseViewHolder, item: String) {
            loadImage(item, helper.getView<ImageView>(R.id.image))
        }
    }
}
