/*
 * Runs two address API calls as coroutines tied to this view model's lifetime, launched with the
 * requestFailed context, and hands each response's data field to the caller's callback. No state
 * is kept between calls, and each call reads ApiServiceClient.apiService afresh.
 */
package com.valtabex.android.haotiku.ui.my.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.UserAddressEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class AddressViewModel : ViewModel() {
    fun addUserAddress(id:Int?,name:String,phoneNumber:String,province:String,city:String,region:String,detailAddress:String,defaultStatus:Int,func: (UserAddressEntity) -> Unit) {
         viewModelScope.launch(requestFailed) {
                    val apiService = ApiServiceClient.apiService
                    val result = apiService.addUserAddress(
                        id,name,phoneNumber,province,city,region,detailAddress,defaultStatus
                    ).data
                    // func is reached only if the request call returns without throwing.
                    func(result)
         }
    }
    fun getUserAddress(func: (List<UserAddressEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val apiService = ApiServiceClient.apiService
            val result = apiService.getUserAddress().data
            func(result)
        }
    }
}
