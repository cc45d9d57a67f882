package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchQuestionComment(func: (data: Any?) -> Unit, questionId: Int){
    // Unlike the other fetchers, this passes data to func, not the response.
    func(ApiServiceClient.apiService.getQuestionComment(questionId).data)
}
