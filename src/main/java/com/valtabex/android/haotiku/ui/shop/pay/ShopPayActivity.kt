/*
 * Order confirmation screen. It fills in goods details from intent extras, loads the default
 * address through ShopViewModel and lets the user switch between two payment types. On pay, it
 * creates an order and passes the response to wxPay or alipay. MyAddressActivity can replace the
 * address through an activity result. A payment-success EventMessage, received after
 * registerEvent, opens the order list and closes this screen.
 */
package com.valtabex.android.haotiku.ui.shop.pay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.my.address.MyAddressActivity
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderActivity
import kotlinx.android.synthetic.main.activity_shop_pay.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class ShopPayActivity : BaseActionBarActivity() {
    companion object {
        /**
         * The request code sent to MyAddressActivity. Only a result carrying RESULT_ADDRESS_CODE
         * for this request changes the address.
         */
        const val REQUEST_ADDRESS_CODE = 100
        const val RESULT_ADDRESS_CODE = 101
    }

    /**
     * A value of 0 means no address is chosen, and the pay button refuses to create an order while
     * it stays 0.
     */
    internal var addressId: Int = 0
    /**
     * Payment type sent to createShopOrder: 0 picks the wxPay branch and 1 picks alipay. It starts
     * at 0, so WeChat is used unless the Alipay row is tapped.
     */
    internal var type = 0
    private val viewModel by lazy {
        // The model is built directly by the factory, so each activity instance gets a new
        // ShopViewModel.
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        // Both payment-success states lead to the same screen change. All other states are
        // ignored.
        when (message.state) {
            EventMessage.EventState.ALI_PAY_SUCCESS -> {
                startActivity(ShopOrderActivity::class.java)
                finish()
            }
            EventMessage.EventState.WECHAT_PAY_SUCCESS -> {
                startActivity(ShopOrderActivity::class.java)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_pay)
        setActionBarTitle("确认订单")
        wxInit()
        registerEvent()
        viewModel.getDefaultUserAddress {
            // With no default address, the prompt is shown instead and addressId keeps its
            // previous value.
            if (it.data != null) {
                tv_no_address.visibility = View.GONE
                addressLayout.visibility = View.VISIBLE
                name.text = it.data.name
                phone.text = it.data.phoneNumber
                // The parts are joined with no separators.
                tv_address.text = it.data.province + it.data.city + it.data.region + it.data.detailAddress
                addressId = it.data.id
            } else {
                tv_no_address.visibility = View.VISIBLE
                addressLayout.visibility = View.GONE
            }
        }
        intent.getStringExtra("thumbPic").loadImage(image)
        good_name.text = intent.getStringExtra("goodName")
        price.text = intent.getStringExtra("price")
        goods_classify.text = intent.getStringExtra("goodsClassName")
        buy_type.text = intent.getStringExtra("typeName")
        tv_buy_num.text = "${intent.getIntExtra("num", 0)}"
        total_money.text = "${intent.getStringExtra("price").toDouble() * intent.getIntExtra("num", 0).toDouble()}"
        alipy_click.setOnClickListener {
            iv_alipy.setBackgroundResource(R.mipmap.ic_selected)
            iv_weChat.setBackgroundResource(R.mipmap.ic_unselected)
            type = 1
        }
        weChat_click.setOnClickListener {
            iv_alipy.setBackgroundResource(R.mipmap.ic_unselected)
            iv_weChat.setBackgroundResource(R.mipmap.ic_selected)
            type = 0
        }
        pay.setOnClickListener {
            if (addressId == 0) {
                toast("请先选择您的地址")
                return@setOnClickListener
            }
            // The quantity and goods id default to 0 when their extras are missing.
            viewModel.createShopOrder(addressId,
                    intent.getIntExtra("id", 0),
                    intent.getIntExtra("num", 0),
                    type, "") {
                // type is read when the response arrives, not when pay was tapped. WeChat uses
                // data, while Alipay uses data1.
                if (type == 0) {
                    wxPay(it.data)
                    Log.i("params", it.data.toString())
                } else {
                    alipay(it.data1)
                    Log.i("alipy", it.data1)
                }
            }
        }
        addressLayout.setOnClickListener {
            // Both the address card and the no-address prompt open the picker in select mode.
            startActivityForResult<MyAddressActivity>(REQUEST_ADDRESS_CODE, "isSelect" to true)
        }
        tv_no_address.setOnClickListener {
            startActivityForResult<MyAddressActivity>(REQUEST_ADDRESS_CODE, "isSelect" to true)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed with any other result code leaves the current address unchanged.
        if(requestCode == REQUEST_ADDRESS_CODE && resultCode== RESULT_ADDRESS_CODE){
            if(data!=null){
                tv_no_address.visibility = View.GONE
                addressLayout.visibility = View.VISIBLE
                // A missing id gives 0, which blocks paying again until another address is chosen.
                addressId = data.getIntExtra("id", 0)
                name.text = data.getStringExtra("name")
                phone.text = data.getStringExtra("phone")
                tv_address.text = data.getStringExtra("address")
            }
        }
    }

}
