/*
 * Wraps each shop, order, address and after-sales request to ApiServiceClient.apiService in its
 * own coroutine and hands the response to a caller-supplied callback. No state is kept between
 * calls, so the methods can be called in any order and several requests can be in flight at once.
 * Their callbacks then arrive in whatever order the responses complete. Four methods pass only the
 * data part of the response to the callback, while the rest pass the whole result entity and leave
 * the caller to read its status.
 */
package com.valtabex.android.haotiku.ui.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseDoubleResultEntity
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.LogisticsEntity
import com.valtabex.android.haotiku.api.MallBannerEntity
import com.valtabex.android.haotiku.api.MallBookDetail
import com.valtabex.android.haotiku.api.MallBookEntity
import com.valtabex.android.haotiku.api.MallCategoryEntity
import com.valtabex.android.haotiku.api.MallOrderList
import com.valtabex.android.haotiku.api.OrderCreateReqEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.UserAddress
import com.valtabex.android.haotiku.api.UserAddressEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

/**
 * Holds no fields, and every coroutine is tied to viewModelScope, so work still pending when the
 * ViewModel is cleared is cancelled along with it.
 */
class ShopViewModel : ViewModel() {

    //获取商城banner
    fun getShopBanner(func: (BaseResultEntity<List<MallBannerEntity>>) -> Unit) {
        // requestFailed is added to the launch context, so handling of a failed request comes from
        // it rather than from this method. The callback runs only when the service call returns
        // normally, and viewModelScope starts it on the main dispatcher.
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getShopBanner()
            func(result)
        }
    }
//获取商城分类

    fun getShopCategory(cityName: String, func: (BaseResultEntity<List<MallCategoryEntity>>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getShopCategory(cityName)
            func(result)
        }
    }

    /**
     * 根据分类获取图书列表
     */

    fun getBookFromCategory(
        categoryId: Int,
        cityName: String,
        pageNo: Int,
        func: (PageEntity<MallBookEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getBookFromCategory(categoryId, cityName, pageNo)
            // Only the page payload goes to the callback, so the caller never sees the response
            // status here. pageNo is forwarded unchanged, with no paging arithmetic done locally.
            func(result.data)
        }
    }

    /**
     * 根据图书id获取详情
     */

    fun getBooksDetail(bookId: Int, func: (BaseResultEntity<MallBookDetail>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getBooksDetail(bookId)
            func(result)
        }
    }

    /**
     * 搜索商城图书资源
     */

    fun searchBookFromShop(
        keyword: String,
        cityName: String,
        isElec: Int,
        pageNo: Int,
        func: (PageEntity<MallBookEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.searchBookFromShop(
                keyword,
                cityName,
                isElec,
                pageNo
            )
            func(result.data)
        }
    }


    /**
     * 创建商城订单
     */

    fun createShopOrder(
        addressId: Int,
        booksItemsId: Int,
        count: Int,
        payType: Int,
        remark: String,
        func: (BaseDoubleResultEntity<WxConfig, String>) -> Unit
    ) {
        // The request entity is filled before the coroutine starts, so the argument values are
        // captured at the moment of the call.
        val req = OrderCreateReqEntity().also {
            it.addressId = addressId
            it.booksItemsId = booksItemsId
            it.count = count
            it.payType = payType
            it.remark = remark
        }

        viewModelScope.launch(requestFailed) {
            // toRequestBody turns the entity into the body of the create call, and the callback
            // receives a result typed with two payloads, WxConfig and String.
            val result = ApiServiceClient.apiService.createMallOrder(req.toRequestBody())
            func(result)
        }
    }

    /**
     * 获取订单列表
     */
    fun getOrderList(
        pageNo: Int,
        status: Int,
        func: (PageEntity<MallOrderList>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getOrderList(pageNo, status)
            // As with the book lists, only the page data is handed on, and status goes to the
            // service without any local check.
            func(result.data)
        }
    }

    /**
     * 订单详情
     */
    fun getOrderDetail(id: Int, func: (BaseResultEntity<MallOrderList>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getOrderDetail(id)
            func(result)
        }
    }

    /**
     * cancelOrder, confirmOrder, deleteOrder and deleteAddress share one shape: an id goes to the
     * matching service call and the untyped result comes back for the caller to check.
     */
    fun cancelOrder(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.cancelOrder(id)
            func(result)
        }
    }

    fun confirmOrder(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.confirmOrder(id)
            func(result)
        }
    }

    fun deleteOrder(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.deleteOrder(id)
            func(result)
        }
    }

    fun deleteAddress(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.deleteAddress(id)
            func(result)
        }
    }

    //获取地址列表
    fun getAddressList(func: (BaseResultEntity<List<UserAddress>>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getAddressList()
            func(result)
        }
    }

    /**
     * 获取默认收货地址
     */

    fun getDefaultUserAddress(func: (BaseResultEntity<UserAddressEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getDefaultUserAddress()
            func(result)
        }
    }

    /**
     * 获取退货原因列表
     */

    fun getRefundReason(func: (BaseResultEntity<List<String>>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getRefundReason()
            func(result)
        }
    }

    /**
     * The arguments are forwarded by position as id, refunRemark, refundReason, so the service
     * method must declare them in that same order.
     */
    fun orderReturn(
        id: Int,
        refunRemark: String,
        refundReason: String,
        func: (BaseResultEntity<Any>) -> Unit

    ) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.orderReturn(id, refunRemark, refundReason)
            func(result)
        }
    }

    /**
     * 撤销售后
     */

    fun revokeReturnApply(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.revokeReturnApply(id)
            func(result)
        }
    }

    /**
     * 获取物流信息
     */

    fun getExpressInfo(id: Int, func: (LogisticsEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getExpressInfo(id)
            // Only the logistics data reaches the callback, the same as the paged lists, so any
            // status field on the response is dropped here.
            func(result.data)
        }
    }


}
