/*
 * Requests the subjective question for subjectiveId and passes the entire response object to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun getSubjectiveQuestion(func: (Any?) -> Unit,subjectiveId:Int) {
    ApiServiceClient.apiService.getSubjectiveQuestion(subjectiveId).run {func(this)}
}
