/*
 * Awaits the request for importantPointId; if that call throws, func is never invoked at all.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchImportantPointQuestion(func: (data: Any?) -> Unit, importantPointId: Int){
    func(
        ApiServiceClient.apiService.getImportantPointQuestion(importantPointId)
    )
}
