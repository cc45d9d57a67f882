/*
 * Posts content with questionId and type, then hands the full response to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun submitComment(func: (Any?) -> Unit,content:String,questionId:Int,type:Int) {
    ApiServiceClient.apiService.submitComment(content,questionId,type).run {func(this)}
}
