/*
 * Shows one shop order and lets the user cancel it, confirm receipt, delete it, or open the refund
 * screens. The order is looked up by the "id" extra. onCreate first sets a provisional label on
 * tv_confirm from the "state" extra. It then calls initViewModel, which loads the order and
 * replaces that label and the button visibility based on the order's status value. A single
 * tv_confirm click handler picks its action from the button's current text. Each successful
 * action, and a 1001 result from a refund screen opened with request code 1000, sets result 1001
 * and finishes the screen.
 */
package com.valtabex.android.haotiku.ui.shop.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import kotlinx.android.synthetic.main.activity_shop_order_details.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class ShopOrderDetailsActivity : BaseActionBarActivity() {

    fun initViewModel() {
        // A missing "id" extra falls back to 0, and every view below is filled only inside this
        // callback, once the order has loaded.
        viewModel.getOrderDetail(intent.getIntExtra("id", 0)) {
            // The electronic reply row shows only when isElec is exactly 1; any other value hides
            // it.
            if (it.data.isElec == 1) {
                rl_ele_reply.visibility = View.VISIBLE
            } else {
                rl_ele_reply.visibility = View.GONE
            }
            tv_business_reply.text = it.data.remark
            //复制商家回复
            copy.setOnClickListener {
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
// 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", tv_business_reply.text.toString()))
                toast("复制成功")
            }
            it.data.picUrl.loadImage(image)
            detail_name.text = it.data.bookName
            price.text = it.data.price.toString()
            count.text = it.data.count.toString()
            delivery_company.text = it.data.expressCompany
            trans_order_number.text = it.data.expressNo

            order_total_Price.text = it.data.totalAmount.toString()
            tv_name_phone.text = it.data.address.name + " " + it.data.address.phoneNumber
            tv_detail_address.text =
                it.data.address.province + " " + it.data.address.city + " " + it.data.address.region + " " + it.data.address.detailAddress
            payType.text = it.data.payType.name
            down_order_time.text = it.data.createTime
            // Stores the loaded id for the cancel, confirm and delete calls in onCreate; until
            // this runs those calls would receive 0.
            orderId = it.data.id
            if (it.data.isElec == 1) {
                tv_goods_type.text = "电子书"
                ll_expressage.visibility = View.GONE
            }else{
                tv_goods_type.text = "纸质书"
                // For paper books the courier row appears only at status 6 or 7; for example, a
                // paper order at status 4 hides it.
                if(it.data.status.value==6||it.data.status.value==7){
                    ll_expressage.visibility = View.VISIBLE
                }else {
                    ll_expressage.visibility = View.GONE
                }
            }
            tv_order_number.text = it.data.orderNo
            // Value 0 gets the WeChat icon; every other value gets the Alipay icon.
            if (it.data.payType.value == 0) {
                icon_pay.backgroundResource = R.mipmap.ic_wechat_pay
            } else {
                icon_pay.backgroundResource = R.mipmap.ic_ali_pay
            }
            // Status 2 offers only the return application, and 3 only the return detail. Statuses
            // 4 and 7 offer delete, 5 offers delete plus return detail, and 6 offers confirm
            // receipt. Any other value leaves the views as the layout and onCreate set them.
            if (it.data.status.value == 2) {
                tv_confirm.text = "取消订单"
                tv_confirm.visibility = View.GONE
                tv_look_return_detail.visibility = View.GONE
                tv_apply_return.visibility = View.VISIBLE
            } else if (it.data.status.value == 3) {
                tv_confirm.visibility = View.GONE
                tv_look_return_detail.visibility = View.VISIBLE
                tv_apply_return.visibility = View.GONE
            } else if (it.data.status.value == 4) {
                tv_confirm.text = "删除订单"
                tv_confirm.visibility = View.VISIBLE
                tv_look_return_detail.visibility = View.GONE
                tv_apply_return.visibility = View.GONE
            } else if (it.data.status.value == 5) {
                tv_confirm.text = "删除订单"
                tv_confirm.visibility = View.VISIBLE
                tv_look_return_detail.visibility = View.VISIBLE
                tv_apply_return.visibility = View.GONE
            } else if (it.data.status.value == 6) {
                tv_confirm.text = "确认收货"
                tv_confirm.visibility = View.VISIBLE
                tv_look_return_detail.visibility = View.GONE
                tv_apply_return.visibility = View.GONE
            } else if (it.data.status.value == 7) {
                tv_confirm.text = "删除订单"
                tv_confirm.visibility = View.VISIBLE
                tv_look_return_detail.visibility = View.GONE
                tv_apply_return.visibility = View.GONE
            }
            // Passes the refund fields already loaded here, and uses request code 1000 so
            // onActivityResult can react when that screen returns.
            tv_look_return_detail.setOnClickListener { _ ->
                startActivityForResult<ReturnApplyDetailActivity>(
                    1000, "money" to it.data.totalAmount.toString(),
                    "reason" to it.data.refundReason, "desc" to it.data.refundRemark,
                    "number" to it.data.orderNo,"applyTime" to it.data.refundApplyTime,
                    "refundStatus" to it.data.refundStatus,"id" to it.data.id
            )
            }
            tv_apply_return.setOnClickListener { _ ->
                startActivityForResult<ApplyReturnActivity>(1000,"id" to it.data.id,"money" to it.data.totalAmount.toString())

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this pair is forwarded. For example, a refund screen that finishes with 1001 closes
        // this screen with 1001 too, while any other result keeps it open.
        if (requestCode == 1000 && resultCode == 1001) {
            setResult(1001)
            finish()
        }
    }

    /**
     * The instance comes straight from the factory rather than from a ViewModelStore, so a new one
     * is made each time the activity is recreated.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_order_details)
        setActionBarTitle("订单详情")
        // State 1 labels the button as cancel, 2 as confirm receipt, and 4 as delete. The order
        // load later overwrites the label for statuses 2 and 4 through 7.
        if (intent.getIntExtra("state", 0) == 1) {
            tv_confirm.text = "取消订单"
        } else if (intent.getIntExtra("state", 0) == 2) {
            tv_confirm.text = "确认收货"
        }
        if (intent.getIntExtra("state", 0) == 4) {
            tv_confirm.text = "删除订单"
        }
        initViewModel()
        // The handler reads tv_confirm's text at click time, so once the order has loaded the
        // action follows the order status rather than the "state" extra.
        tv_confirm.setOnClickListener {
            if (tv_confirm.text == "取消订单") {
                alert("您确定要取消订单吗？") {
                    positiveButton(android.R.string.yes) {
                        //确认取消订单
                        viewModel.cancelOrder(orderId) {
                            setResult(1001)
                            finish()
                        }
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else if (tv_confirm.text == "确认收货") {
                //                    签收弹窗
                AnyLayer.dialog(this).contentView(R.layout.dialog_simple_hint_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER).bindData { layer ->
                        layer.getView<TextView>(R.id.hint1).text = "您确认货已经收到了吗？"
                        // Clears the second hint line so the dialog shows only the question.
                        layer.getView<TextView>(R.id.hint2).text = ""
                        val button = layer.getView<ShapeTextView>(R.id.button)
                        button.text = "确认"
                        button.setOnClickListener {
                            // On success this shows the server's message and closes with result
                            // 1001.
                            viewModel.confirmOrder(orderId) {
                                toast(it.message)
                                setResult(1001)
                                finish()
                            }
                            // Runs right after the request starts, so the dialog closes without
                            // waiting for the reply.
                            layer.dismiss()
                        }
                    }
                    .onClick(Layer.OnClickListener { anyLayer, view ->
                        anyLayer.dismiss()
                    }, R.id.close).show()

            } else if (tv_confirm.text == "删除订单") {
                alert("您确定要删除订单吗？") {
                    positiveButton(android.R.string.yes) {
                        // Same pattern as cancel: only the success callback reports 1001 and
                        // finishes.
                        viewModel.deleteOrder(orderId) {
                            setResult(1001)
                            finish()
                        }
                    }
                    negativeButton(android.R.string.no) {}
                }.show()


            }
        }

    }


    /**
     * Holds the loaded order's id; it stays 0 until initViewModel's callback assigns it.
     */
    private var orderId = 0


}
