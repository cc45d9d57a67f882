/*
 * Loads pages of news and single news items through the shared API service, each in a
 * viewModelScope coroutine with requestFailed in its context, handing the response's data to the
 * callback.
 */
package com.valtabex.android.haotiku.ui.test.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.NewsEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class NewsViewModel : ViewModel() {
    /**
     * If the request throws, func is never called.
     */
    fun getPageNews(pageNo:Int,func:(PageEntity<NewsEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getPageNews(pageNo).data)
        }
    }
    fun getNewsDetails(newsId:Int,func:(NewsEntity)->Unit){
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getNewsDetails(newsId).data)
        }
    }
}
