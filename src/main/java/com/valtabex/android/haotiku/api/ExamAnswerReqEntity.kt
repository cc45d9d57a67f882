/*
 * Bundles an exam id, a QuestionEntity list and an integer source, all mutable.
 */
package com.valtabex.android.haotiku.api

data class ExamAnswerReqEntity(
    var examId: Int,
    var questions: List<QuestionEntity>,
    var source: Int
)
