/*
 * Wraps question-and-answer network calls: each method starts a coroutine in viewModelScope,
 * awaits one suspending call on ApiServiceClient.apiService and passes the result to the caller's
 * callback. No state is kept between calls, so the methods may be called in any order, and
 * requestFailed is added to every launch context.
 */
package com.valtabex.android.haotiku.ui.test.answer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class AnswerViewModel : ViewModel() {

    //提问并悬赏
    fun askQuestion(
        coin: Int,
        content: String,
        questionId: Int,
        func: (BaseResultEntity<QuestionAskEntity>) -> Unit
    ) {
        // Because viewModelScope is cancelled when the ViewModel is cleared, a pending request is
        // dropped and func may never run.
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.askQuestion(coin, content, questionId))
        }
    }

    //提问详情
    fun getQuestionAskDetail(
        askId: Int,
        func: (QuestionAskEntity?) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // Only the data field is passed on, so func receives null whenever the response
            // carries no data.
            func(ApiServiceClient.apiService.getQuestionAskDetail(askId).data)
        }
    }

    /**回答提问
     *@param askId 提问Id
     *@param id 回答Id
     */
    fun answerAsk(
        askId: Int?,
        id: Int?,
        content: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.answerAsk(askId, id, content))
        }
    }


    fun deleteAnswer(
        id: Int,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.deleteAnswer(id))
        }
    }

    //题目问答列表
    fun questionAsk(
        questionId: Int,
        status: Int,
        pageNo: Int,
        func: (PageEntity<QuestionAskEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            // The !! throws before func runs if the page data is null, so func only ever receives
            // a non-null page.
            func(ApiServiceClient.apiService.questionAsk(questionId, status, pageNo).data!!)
        }
    }

    //买答案
    fun buyAsk(id: Int, func: (isSuccess: Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.buyQuestionAsk(id).data)
        }
    }

}
