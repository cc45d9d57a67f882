/*
 * Lists the user's shipping addresses and lets the user add or edit one in NewAddressActivity,
 * reloading the list when that screen returns RESULT_OK for request code 100. When started with
 * the isSelect extra set to true, tapping a row writes that address into the activity's own intent
 * and returns it with ShopPayActivity.RESULT_ADDRESS_CODE. The list comes from
 * ShopViewModel.getAddressList, not from AddressViewModel.
 */
package com.valtabex.android.haotiku.ui.my.address

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.UserAddress
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.valtabex.android.haotiku.ui.shop.pay.ShopPayActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_my_address.*
import org.jetbrains.anko.startActivityForResult

class MyAddressActivity : BaseActionBarActivity() {
    /**
     * Created directly by NewInstanceFactory rather than through a provider bound to this
     * activity, so the view model is not kept in the activity's ViewModelStore and is not retained
     * across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java) }
    private val adapter by lazy { Adapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_address)
        setActionBarTitle("收货地址")
        setConfirmButtonOnClickListener("新增地址", R.color.blue) {
            startActivityForResult<NewAddressActivity>(100)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView_address.layoutManager = LinearLayoutManager(this)
        recyclerView_address.adapter = adapter
        val emptyView = View.inflate(this, R.layout.empty_data_layout, null)
        // The empty view is shown whenever the adapter holds no rows.
        adapter.setEmptyView(emptyView)
        getData()
    }

    private fun getData() {
        viewModel.getAddressList {
            // setNewInstance replaces the whole list, so each reload after an add or edit discards
            // the old rows.
            adapter.setNewInstance(it.data.toMutableList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getData()
        }
    }

    inner class Adapter :
        BaseQuickAdapter<UserAddress, BaseViewHolder>(R.layout.item_address_list_layout), LoadMoreModule {
        override fun convert(helper: BaseViewHolder, item: UserAddress) {
            helper.setText(R.id.address_user_name, item.name)
                .setText(R.id.address_user_phone, item.phoneNumber)
            // A defaultStatus of 1 marks the default address, and only then is the is_default
            // label shown and the text padded.
            if (item.defaultStatus == 1) {
                // Leading spaces leave room for the default label
                helper.setText(R.id.address_detail,"                "+item.province+item.city+item.region+item.detailAddress)
                helper.getView<ShapeTextView>(R.id.is_default).visibility = View.VISIBLE
            } else {
                helper.setText(R.id.address_detail,item.province+item.city+item.region+item.detailAddress)
                helper.getView<ShapeTextView>(R.id.is_default).visibility = View.GONE
            }
            helper.itemView.setOnClickListener {
                // Without isSelect the tap does nothing, so rows can only be picked when the
                // caller asked for a selection.
                if (intent.getBooleanExtra("isSelect", false)) {
                    intent.putExtra("name", item.name)
                    intent.putExtra("phone", item.phoneNumber)
                    intent.putExtra("address", item.province + item.city + item.region + item.detailAddress)
                    intent.putExtra("id", item.id)
                    // RESULT_ADDRESS_CODE (101) rather than RESULT_OK, so the caller has to check
                    // for it.
                    setResult(ShopPayActivity.RESULT_ADDRESS_CODE, intent)
                    finish()
                }
            }
            helper.getView<View>(R.id.address_modify).setOnClickListener {
                // Passes the tapped address to NewAddressActivity with type 2. Reusing request
                // code 100 means a RESULT_OK return reloads the list, just as after an add.
                startActivityForResult<NewAddressActivity>(100,"type" to 2,"entity" to item)
            }
        }
    }
}
