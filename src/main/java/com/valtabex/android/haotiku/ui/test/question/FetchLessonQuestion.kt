/*
 * Sends courseId then lessonId in one request and passes its full response to func.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun fetchLessonQuestion(func: (data: Any?) -> Unit, courseId: Int, lessonId: Int){
    func(
        ApiServiceClient.apiService.getLessonQuestion(courseId, lessonId)
    )
}
