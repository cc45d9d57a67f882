/*
 * Forwards every answer argument, in order, to answerQuestion and passes the whole response to
 * func; if the request throws, func is skipped.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun summaryAnswerQuestion(func: (Any?) -> Unit,objectId:Int,questionId:Int,source:Int,removeCorrect:Boolean,score:Int,userAnswer:String) {
    ApiServiceClient.apiService.answerQuestion(objectId,questionId,source,removeCorrect,score,userAnswer).run {func(this)}
}
