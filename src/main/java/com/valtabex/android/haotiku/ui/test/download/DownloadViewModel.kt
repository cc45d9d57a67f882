/*
 * Wraps three API calls in coroutines tied to the view model's lifetime and hands each result to a
 * caller callback. The calls fetch one page of resources for a category, mail a resource to an
 * address, and load one resource's detail.
 */
package com.valtabex.android.haotiku.ui.test.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.ResourceEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class DownloadViewModel : ViewModel() {

    fun pageResource(pageNo: Int, categoryId: Int, func: (entity: PageEntity<ResourceEntity>) -> Unit) {
        // The coroutine runs with requestFailed in its context. If the request throws, func is
        // never called.
        viewModelScope.launch(requestFailed) {
            // Only the response's data field reaches the callback, here a page of ResourceEntity.
            func(ApiServiceClient.apiService.pageResource(pageNo, categoryId).data)
        }
    }

    fun sendMail(mailAddress: String, resourceId: Int, func: (entity: BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Unlike the other two calls, this one passes the whole BaseResultEntity rather than
            // unwrapping data.
            func(ApiServiceClient.apiService.sendMail(mailAddress, resourceId))
        }
    }

    fun getResourceDetail(resourceId: Int, func: (entity: ResourceEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getResourceDetail(resourceId).data)
        }
    }

}
