/*
 * Shows an order confirmation screen for a course passed in the intent, lets the user choose
 * Alipay or WeChat, creates an order and starts payment, then closes when a payment-success event
 * arrives. The click handlers keep the chosen method in payType, and onResume keeps the chosen
 * address in addressId. The pay button reads both when it is tapped, so they always reflect the
 * latest choice. onResume reloads the addresses each time the screen returns, so an address added
 * in NewAddressActivity shows up here.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.ui.my.address.NewAddressActivity
import kotlinx.android.synthetic.main.activity_course_pay.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class CoursePayActivity : BaseActionBarActivity() {
    /**
     * Stays 0 until onResume loads at least one address, and the pay button still sends it to
     * buyCourse in that case.
     */
    private var addressId: Int = 0

    val viewModel: CouseViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CouseViewModel::class.java)

    }

    /**
     * Only 0 and 1 are set by the handlers; any other value would create the order but start no
     * payment.
     */
    var payType = 0//支付方式(0：支付宝 1：微信)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_pay)
        setActionBarTitle("确认订单")
        wxInit()
        registerEvent()
        addAddress.setOnClickListener {
            startActivity<NewAddressActivity>()
        }
        addressLayout.setOnClickListener {
            startActivity<NewAddressActivity>()
        }
        // The cast throws if the "entity" extra is missing or is not a CourseEntity, so callers
        // must always supply it.
        val courseEntity = intent.getSerializableExtra("entity") as CourseEntity
        courseTitle.text = courseEntity.title
        // attachmentType 1 gives the printed handout text; every other value, including 0, gives
        // the electronic one.
        bonus.text =
            when (courseEntity.attachmentType) {
                1 -> "赠送纸质讲义"
                else -> "赠送电子讲义"
            }
        // Free courses hide both price labels and show the free text in both price fields instead
        // of a number.
        if (courseEntity.free) {
            priceText.visibility = View.GONE
            priceText2.visibility = View.GONE
            price.text = "免费"
            payPrice.text = "免费"
        } else {
            priceText.visibility = View.VISIBLE
            priceText2.visibility = View.VISIBLE
            price.text = courseEntity.price.toString()
            payPrice.text = courseEntity.price.toString()
        }
        aliPayLayout.setOnClickListener {
            payType = 0
            refreshPay()
        }

        wechatLayout.setOnClickListener {
            payType = 1
            refreshPay()
        }
        pay.setOnClickListener {
            // The callback receives the created order, and its id, not the course id, is what the
            // payment calls use.
            viewModel.buyCourse(addressId, courseEntity.id) {
                when (payType) {
                    0 -> viewModel.payCourseOrderAlipay(it.id) { info ->
                        loge(info)
                        alipay(info)
                    }
                    // The WeChat request is a suspend call, so it runs in the view model's
                    // coroutine scope.
                    1 -> viewModel.viewModelScope.launch(requestFailed) {
                        wxPay(
                            ApiServiceClient.apiService.payCourseOrderWx(it.id).data
                        )
                    }
                }
            }

        }
    }

    /**
     * Delivered on the main thread, so finish() runs there; any state other than the two success
     * states is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventMessage: EventMessage) {
        if (eventMessage.state == EventMessage.EventState.WECHAT_PAY_SUCCESS) {
            finish()
        } else if (eventMessage.state == EventMessage.EventState.ALI_PAY_SUCCESS) {
            finish()
        }
    }

    private fun refreshPay() {
        when (payType) {
            0 -> {
                aliPayIcon.setBackgroundResource(R.mipmap.ic_selected)
                wxIcon.setBackgroundResource(R.mipmap.ic_unselected)
            }
            1 -> {
                aliPayIcon.setBackgroundResource(R.mipmap.ic_unselected)
                wxIcon.setBackgroundResource(R.mipmap.ic_selected)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the first address in the returned list is shown and used for the order.
        viewModel.getUserAddress {
            if (it.isNotEmpty()) {
                addressLayout.visibility = View.VISIBLE
                addAddress.visibility = View.GONE
                addressId = it[0].id
                name.text = it[0].name
                phone.text = it[0].phoneNumber
                // The parts are joined with no separators.
                address.text = it[0].province + it[0].city + it[0].region + it[0].detailAddress
            } else {
                addressLayout.visibility = View.GONE
                addAddress.visibility = View.VISIBLE
            }
        }
    }
}
