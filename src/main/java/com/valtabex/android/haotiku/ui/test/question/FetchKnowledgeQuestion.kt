/*
 * Awaits the request for knowledgeId, then calls func once with the whole response.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchKnowledgeQuestion(func: (data: Any?) -> Unit, knowledgeId: Int){
    func(
        ApiServiceClient.apiService.getKnowledgeQuestion(knowledgeId)
    )
}
