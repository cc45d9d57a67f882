/*
 * Shows the user's coin balance and the recharge packages, and lets them buy the selected package
 * through WeChat or Alipay. On each resume, and after a payment-success event, getData fetches the
 * balance and the package list. It then selects the first package in rechargeCoin and refills the
 * adapter. The adapter highlights the row whose id matches rechargeCoin, and tapping a row moves
 * the selection. The pay button opens a bottom dialog. Its two options set payType, and its
 * confirm button creates an order for rechargeCoin, fetches payment parameters for that order, and
 * passes them to wxPay or alipay.
 */
package com.valtabex.android.haotiku.ui.my.coin

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.allen.library.shape.ShapeFrameLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.subZeroAndDot
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.CoinEntity
import com.valtabex.android.haotiku.api.CoinOrderEntity
import com.valtabex.android.haotiku.api.MyCoinEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_my_coin.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class MyCoinActivity : BaseActionBarActivity() {
    /**
     * Holds the package that is currently selected. getData sets it before the adapter receives
     * any items, so convert can always read it. Every reload resets the selection to the first
     * package.
     */
    lateinit var rechargeCoin: CoinEntity
    /**
     * Built directly through NewInstanceFactory and used here only for its viewModelScope, which
     * runs the network requests.
     */
    val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(CoinViewModel::class.java) }
    val adapter by lazy { Adapter() }
    /**
     * Holds 0 for WeChat and 1 for Alipay, as set by the dialog rows. It is a field, so the last
     * choice carries over to the next time the dialog opens.
     */
    var payType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coin)
        setActionBarTitle("我的学习币")
        registerEvent()
        this.wxInit()
        setConfirmButtonOnClickListener("明细", R.color.color333) {
            startActivity<ReturnsDetailsActivity>("moneyType" to 1)
        }
        initRecyclerView()
        // Declared in onCreate, so this one timestamp is shared by every click of the pay button.
        var lastClick = 0L
        pay.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val interval = System.currentTimeMillis() - lastClick
            // The timestamp updates even on ignored clicks, so a rapid run of taps stays blocked.
            // For example, taps at 1000 ms and 1300 ms give an interval of 300, so the second is
            // dropped. A third tap at 1700 ms is measured from 1300 and is dropped too. The first
            // tap always passes because lastClick starts at 0.
            lastClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_buy_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onClick(object : Layer.OnClickListener {
                    // Marks WeChat as chosen by showing its check icon and hiding the Alipay one.
                    override fun onClick(layer: Layer, view: View) {
                        layer.getView<ImageView>(R.id.wxIcon).visibility = View.VISIBLE
                        layer.getView<ImageView>(R.id.aliPayIcon).visibility = View.GONE
                        payType = 0
                    }

                }, R.id.wxPay)
                .onClick(object : Layer.OnClickListener {
                    // Marks Alipay as chosen, the mirror of the WeChat row.
                    override fun onClick(layer: Layer, view: View) {
                        layer.getView<ImageView>(R.id.wxIcon).visibility = View.GONE
                        layer.getView<ImageView>(R.id.aliPayIcon).visibility = View.VISIBLE
                        payType = 1
                    }

                }, R.id.aliPay)
                .onClick({ layer, view ->
                    //支付
                    when (payType) {
                        0 -> {
                            loading(true)
                            // The id is read when confirm is tapped, so changing the selection
                            // while the requests run does not change the order.
                            val packageId = rechargeCoin.id
                            viewModel.viewModelScope.launch(requestFailed) {
                                val order: CoinOrderEntity = ApiServiceClient.apiService.recharge(packageId).data
                                val orderId = order.id
                                viewModel.viewModelScope.launch(requestFailed) {
                                    val config: WxConfig = ApiServiceClient.apiService.payRechargeOrderWx(orderId).data
                                    // Loading is switched off only here, after both requests have
                                    // returned.
                                    loading(false)
                                    wxPay(config)
                                }
                            }
                        }
                        1 -> {
                            loading(true)
                            val packageId = rechargeCoin.id
                            viewModel.viewModelScope.launch(requestFailed) {
                                val order: CoinOrderEntity = ApiServiceClient.apiService.recharge(packageId).data
                                val orderId = order.id
                                viewModel.viewModelScope.launch(requestFailed) {
                                    // For Alipay the server returns a single order-info string,
                                    // which is handed to alipay.
                                    val orderInfo: String = ApiServiceClient.apiService.payRechargeOrderAlipay(orderId).data
                                    loading(false)
                                    alipay(orderInfo)
                                }
                            }
                        }
                    }
                    // The dialog closes right after the requests start and does not wait for them.
                    layer.dismiss()
                }, R.id.cofirm)
                .show()
        }
        // If there is no login entity, the text is set to null and the TextView shows nothing.
        hint.text = App.loginEntity?.user?.coinTips
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        // Both payment-success states reload the balance so the new coin total appears.
        when (message.state) {
            EventMessage.EventState.WECHAT_PAY_SUCCESS -> {
                getData()
            }
            EventMessage.EventState.ALI_PAY_SUCCESS -> {
                getData()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from a payment app or the details screen.
        getData()

    }

    /**
     * This expects at least one package, because an empty list makes packages[0] throw inside the
     * coroutine.
     */
    private fun getData() {
        viewModel.viewModelScope.launch(requestFailed) {
            val data: MyCoinEntity = ApiServiceClient.apiService.listPackage().data
            rechargeCoin = data.packages[0]
            coin.text = data.coin.toString()
            adapter.setNewInstance(data.packages.toMutableList())
        }
    }

    private fun initRecyclerView() {
        // Lays the packages out in three vertical columns.
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
    }


    /**
     * An inner class, so it can read and reassign the activity's rechargeCoin and use its
     * resources.
     */
    inner class Adapter :
        BaseQuickAdapter<CoinEntity, BaseViewHolder>(R.layout.item_coin_recharge_layout) {
        override fun convert(holder: BaseViewHolder, item: CoinEntity) {
            val container = holder.getView<ShapeFrameLayout>(R.id.container)
            val text1 = holder.getView<TextView>(R.id.text1)
            val text2 = holder.getView<TextView>(R.id.text2)
            text1.text = subZeroAndDot(item.coin.toString()) + "个"
            text2.text = "价格:${item.price}元"
            // Matching by id keeps the highlight working after a reload, where new objects carry
            // the same ids.
            if (rechargeCoin.id == item.id) {
                // Every style field is set in both branches because holders are recycled. A holder
                // that last showed the selected row would otherwise keep its gradient.
                container.shapeBuilder
                    ?.setShapeGradientAngle(90)
                    ?.setShapeSolidColor(resources.getColor(R.color.white))
                    ?.setShapeGradientStartColor(resources.getColor(R.color.color_49b))
                    ?.setShapeGradientEndColor(resources.getColor(R.color.color_5e8))
                    ?.setShapeStrokeColor(resources.getColor(R.color.transparent))
                    ?.into(container)
                text1.textColor = resources.getColor(R.color.white)
                text2.textColor = resources.getColor(R.color.white)
            } else {
                container.shapeBuilder
                    ?.setShapeSolidColor(resources.getColor(R.color.white))
                    ?.setShapeStrokeColor(resources.getColor(R.color.color999))
                    ?.setShapeGradientStartColor(resources.getColor(R.color.transparent))
                    ?.setShapeGradientEndColor(resources.getColor(R.color.transparent))
                    ?.into(container)
                text1.textColor = resources.getColor(R.color.color333)
                text2.textColor = resources.getColor(R.color.color333)
            }

            // This timestamp is created in each convert call. Every rebind, including the one from
            // notifyDataSetChanged, resets it to 0.
            var lastClick = 0L
            holder.itemView.setOnClickListener {
                // ignore repeated clicks within 500 ms
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 500) return@setOnClickListener
                rechargeCoin = item
                // Rebinds all rows, so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged()
            }

        }

    }
}
