/*
 * Awaits the request for moduleId and passes the full response to func once.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchModuleQuestion(func: (data: Any?) -> Unit, moduleId: Int){
    func(
        ApiServiceClient.apiService.getModuleQuestion(moduleId)
    )
}
