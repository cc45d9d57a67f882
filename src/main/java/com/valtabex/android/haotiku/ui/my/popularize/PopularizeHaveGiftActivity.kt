package com.valtabex.android.haotiku.ui.my.popularize

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.MoneyChageEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class PopularizeHaveGiftActivity :BaseActivity() {

    private val viewModel: PopularizeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(PopularizeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_popularize)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
        viewModel.viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getSpreadStatictics();
            findViewById<TextView>(R.id.all_earning).text = result.data.allReward.toString()
            findViewById<TextView>(R.id.all_people).text = result.data.count.toString()
            val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(this@PopularizeHaveGiftActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            findViewById<RecyclerView>(R.id.recycle_gift_detail).layoutManager = linearLayoutManager
            val mAdapter = Adapter();
            mAdapter.setNewInstance(result.data.moneyChageVos.toMutableList())
            findViewById<RecyclerView>(R.id.recycle_gift_detail).adapter = mAdapter
            val emptyView = View.inflate(this@PopularizeHaveGiftActivity, R.layout.empty_data_layout, null)
            mAdapter.setEmptyView(emptyView)
        }
    }

    inner class Adapter :
        BaseQuickAdapter<MoneyChageEntity, BaseViewHolder>(R.layout.item_gift_detail) {
        override fun convert(holder: BaseViewHolder, item: MoneyChageEntity) {
            item.providerIcon.loadImage(
                holder.getView<ImageView>(R.id.c_gift_head_icon)
            )
            holder.setText(R.id.tv_gift_name,item.providerName+item.description)
                .setText(R.id.tv_gift_money,"+"+item.money.toString())

        }
    }
}
