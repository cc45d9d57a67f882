/*
 * getRank launches a coroutine in viewModelScope with requestFailed as its context. It fetches the
 * ranking for the given type and passes the response's data to the callback on the main
 * dispatcher.
 */
package com.valtabex.android.haotiku.ui.test.rank

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.RankEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class RankViewModel : ViewModel() {
    fun getRank(type:Int,func: (RankEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.getRank(type).data
            func(data)
        }
    }
}
