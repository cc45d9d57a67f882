/*
 * Wraps server calls for listing, deleting, detailing and accepting question asks and answers.
 * Each method launches a coroutine in viewModelScope with requestFailed as its context, makes one
 * ApiServiceClient.apiService call and hands the result to the caller's callback. Callbacks run on
 * the main dispatcher of viewModelScope, and never run if the ViewModel is cleared first. No state
 * is kept between calls, so they may come in any order.
 */
package com.valtabex.android.haotiku.ui.my.ask

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.MyQuestionAskEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionAskEntity

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class MyAskQuestionsViewModel :ViewModel(){

    /**
     * Passes only the page data, as does pageMyAnswer. If data is null, the throw inside the
     * coroutine means func is never called.
     */
    fun pageMyAsk(pageNo: Int, func: (PageEntity<MyQuestionAskEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.pageMyAsk(pageNo)
            func(bean.data!!)
        }
    }

    fun pageMyAnswer(pageNo: Int, func: (PageEntity<QuestionAskEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.pageMyAnswer(pageNo)
            func(bean.data!!)
        }
    }

    /**
     * The three delete methods pass the whole BaseResultEntity, not just its data, to the
     * callback.
     */
    fun delMyAsk(id:Int,func: (BaseResultEntity<Any>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.delMyAsk(id)
            func(bean)
        }
    }

    fun deleteAnswer(id:Int,func: (BaseResultEntity<Any>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.deleteAnswer(id)
            func(bean)
        }
    }

    fun deleteAnswerByAsk(id:Int,func: (BaseResultEntity<Any>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.deleteAnswerByAsk(id)
            func(bean)
        }
    }

    fun getQuestionAskDetail(askId:Int,func: (QuestionAskEntity) -> Unit){
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.getQuestionAskDetail(askId)
            func(bean.data)
        }
    }

    fun acceptAskAnswer(answerId:Int,func: (BaseResultEntity<QuestionAskEntity>) -> Unit){
        viewModelScope.launch(requestFailed) {
            val bean = ApiServiceClient.apiService.acceptAskAnswer(answerId)
            func(bean)
        }
    }
}
