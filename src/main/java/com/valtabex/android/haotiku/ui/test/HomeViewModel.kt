/*
 * Fetches home-screen data from ApiServiceClient.apiService and hands each result to a callback
 * supplied by the caller. Every method starts its own coroutine in viewModelScope with
 * requestFailed in its context, makes one service call, unwraps the response and invokes the
 * callback once. No state is shared between calls, so they can run in any order, repeatedly or at
 * the same time. Callbacks may arrive in any order. Clearing the ViewModel cancels viewModelScope,
 * which stops pending callbacks.
 */
package com.valtabex.android.haotiku.ui.test

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.AdEntity
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ArticleEntity
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.HomeAdvertiseEntity
import com.valtabex.android.haotiku.api.HomeCountEntity
import com.valtabex.android.haotiku.api.NewsEntity
import com.valtabex.android.haotiku.api.OSSConfig
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.TabTypeEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class HomeViewModel: ViewModel() {

    fun getArticle(pageNo: Int,pageSize:Int,func:(List<ArticleEntity>)->Unit){
        // If the service call throws, the callback is skipped and the exception is left to the
        // scope and requestFailed, so callers get no empty result on failure.
        viewModelScope.launch(requestFailed) {
            // pageNo and pageSize are forwarded unchanged. Only data.list is passed on, so no
            // other field of the page object reaches the caller.
            val data=ApiServiceClient.apiService.getArticle(pageNo, pageSize).data.list
            // func runs inside the coroutine, on the main dispatcher that viewModelScope uses, so
            // it can update views directly.
            func.invoke(data)
        }
    }


    fun getCourse(func:(List<CourseEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            // The literal true is the only argument sent, and callers cannot change it.
            val data=ApiServiceClient.apiService.getCourse(true).data.list
            func.invoke(data)
        }
    }


    fun getHomeBanner(func:(List<HomeAdvertiseEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getHomeBanner().data
            func.invoke(data)
        }
    }


    fun getNews(pageNo: Int,func:(List<NewsEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getNews(pageNo).data.list
            func.invoke(data)
        }
    }


    fun getQuestionAsk(func:(List<QuestionAskEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            // Unlike the other list calls, this one asserts that data is non-null. A null data
            // throws NullPointerException, and the callback is not run.
            val data=ApiServiceClient.apiService.getQuestionAsk().data!!.list
            func.invoke(data)
        }
    }


    fun getArticleCategory(func:(List<TabTypeEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getArticleCategory().data
            func.invoke(data)
        }
    }


    fun getDownloadCategory(func:(List<TabTypeEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getDownloadCategory().data
            func.invoke(data)
        }
    }


    fun getAdvertise(func:(AdEntity)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getAdvertise().data
            func.invoke(data)
        }
    }

    fun getCourseCategory(func:(List<TabTypeEntity>)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.listCategory().data
            func.invoke(data)
        }
    }

    fun getOssConfig(func:(OSSConfig)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getOssConfig().data
            func.invoke(data)
        }
    }

    fun getAgreement(type:Int,func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getAgreement(type).data
            func.invoke(data)
        }
    }

    fun getQuestionVideoDetail(id:String,func:(QuestionVideoEntity)->Unit){
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getQuestionVideoDetail(id).data
            func.invoke(data)
        }
    }

    fun commentVideo(videoId: Int,star:Int,content:String,func: (Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.commentVideo(videoId, star, content).data
            func.invoke(data)
        }
    }

    fun saveUserCity(cityName:String,func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // The whole result wrapper is passed on rather than its data field, so the caller
            // reads the outcome from the wrapper itself.
            val data=ApiServiceClient.apiService.saveUserCity(cityName)
            func.invoke(data)
        }
    }

    fun getIndexCount(func: (HomeCountEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val data=ApiServiceClient.apiService.getIndexCount().data
            func.invoke(data)
        }
    }
}
