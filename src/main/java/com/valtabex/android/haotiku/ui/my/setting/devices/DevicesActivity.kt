/*
 * Shows the devices returned by getUserDevice in a pull-to-refresh list and lets each row be
 * deleted from its swipe menu. DevicesActivity loads the list in the view model's coroutine scope
 * and hands it to the inner Adapter. The adapter's delete button calls delUserDevice and, when the
 * reply code is 1000, reloads through getData. Failed requests go to requestFailed.
 */
package com.valtabex.android.haotiku.ui.my.setting.devices

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.UserDeviceEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import kotlinx.android.synthetic.main.activity_devices.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class DevicesActivity : BaseActionBarActivity() {
    /**
     * Only its viewModelScope is used here, as the coroutine scope for every API call.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(DeviceViewModel::class.java)
    }

    private val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices)
        setActionBarTitle("我的设备")
        initRecyclerView()
        getData()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener { getData() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The empty layout appears whenever the adapter holds no items, such as after a load that
        // returns an empty list.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }


    /**
     * Reloads the whole device list. Called on create, on pull-to-refresh and after a successful
     * delete. A failed load stops the refresh spinner too.
     */
    fun getData() {
        viewModel.viewModelScope.launch(requestFailed) {
            val entity = ApiServiceClient.apiService.getUserDevice()
            val data = entity.data
            // Clears the spinner on success; invokeOnCompletion clears it when the coroutine ends
            // with an error.
            refreshLayout?.isRefreshing = false
            // Replaces the whole list rather than merging, so a reload after a delete drops the
            // removed row.
            adapter.setNewInstance(data.toMutableList())
        }.invokeOnCompletion { if (it != null) refreshLayout?.isRefreshing = false }

    }


    inner class Adapter : BaseQuickAdapter<UserDeviceEntity, BaseViewHolder>(R.layout.item_device) {
        override fun convert(holder: BaseViewHolder, item: UserDeviceEntity) {
            holder.setText(R.id.tv, item.model)
            holder.getView<TextView>(R.id.tvDelete).setOnClickListener {
                // Closes the open swipe menu at once, before the delete request returns.
                holder.getView<EasySwipeMenuLayout>(com.zaaach.citypicker.R.id.container).resetStatus()
                viewModel.viewModelScope.launch(requestFailed) {
                    val entity = ApiServiceClient.apiService.delUserDevice(item.id)
                    toast(entity.message)
                    // Any other code only shows the server message and leaves the list as it is.
                    if (entity.code == 1000) {
                        getData()
                    }
                }
            }
        }

    }


}
