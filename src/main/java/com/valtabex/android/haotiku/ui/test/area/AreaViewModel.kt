/*
 * Loads areas and saves the user's city. Each call starts a coroutine in viewModelScope with
 * requestFailed in its context, then hands the API result to the caller's callback.
 */
package com.valtabex.android.haotiku.ui.test.area

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.AreaEntity
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class AreaViewModel : ViewModel() {

    fun getAllArea(func: (List<AreaEntity>?) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val baseEntity = ApiServiceClient.apiService.getAllArea()
            // Only data is passed on, so the callback may receive null, and it is skipped if the
            // request throws.
            func(baseEntity.data)
        }
    }

    fun saveUserCity(cityName: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val baseEntity = ApiServiceClient.apiService.saveUserCity(cityName)
            func(baseEntity)
        }
    }
}
