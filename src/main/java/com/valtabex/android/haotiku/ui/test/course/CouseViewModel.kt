/*
 * Wraps course-related backend calls for a screen: each method starts a coroutine in
 * viewModelScope, awaits one ApiServiceClient call, and hands that response's data field to the
 * caller's callback. The class keeps no state of its own, so calls are independent and may run
 * concurrently, with any ordering left to the caller. requestFailed is added to every launch's
 * context, and if a call throws, the callback is not invoked. Launched work is cancelled when the
 * ViewModel is cleared, so a pending callback never fires after that.
 */
package com.valtabex.android.haotiku.ui.test.course

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.CourseOrderEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.UserAddressEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class CouseViewModel : ViewModel(){

    /**
     * 加载课程列表
     */
    fun pageCourse( categoryId: Int,
                    pageNo: Int,
                    func: (PageEntity<CourseEntity>) -> Unit){
        // The callback runs on viewModelScope's main dispatcher, so func can update UI directly.
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.pageCourse(categoryId , pageNo).data)
        }
    }
    /**
     * 加载我的课程列表
     */
    fun pageMyCourse(  pageNo: Int,
                       func: (PageEntity<CourseEntity>) -> Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.pageMyCourse( pageNo).data)
        }
    }
    /**
     * 加载课程列表-搜索
     */
    fun pageCourse( title: String,
                    pageNo: Int,
                    func: (PageEntity<CourseEntity>) -> Unit){
        // This overload differs only by a String first argument, which selects the search call
        // instead of the category one.
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.pageCourse(title , pageNo).data)
        }
    }
    /**
     * 课程详情
     */
    fun getCourseDetails(id: Int,
                    func: (CourseEntity) -> Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getCourseDetails(id).data)
        }
    }
    /**
     * 购买课程
     */
    fun buyCourse(addressId: Int?,courseId: Int,
                  func: (CourseOrderEntity) -> Unit){
        // addressId may be null and is forwarded to the API unchanged.
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.buyCourse(addressId,courseId).data)
        }
    }

    /**
     * 支付宝支付课程
     */
    fun payCourseOrderAlipay(orderId: Int,
                   func: (String) -> Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.payCourseOrderAlipay(orderId).data)
        }
    }
    /**
     * 微信支付课程
     */
    fun payCourseOrderWx(orderId: Int,
                             func: (WxConfig) -> Unit){
        viewModelScope.launch(requestFailed) {
            // The WxConfig is only passed on to func; nothing here starts the payment itself.
            func(ApiServiceClient.apiService.payCourseOrderWx(orderId).data)
        }
    }

    /**
     * 获取地址
     */
    fun getUserAddress(func: (List<UserAddressEntity>) -> Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getUserAddress().data)
        }
    }
}
