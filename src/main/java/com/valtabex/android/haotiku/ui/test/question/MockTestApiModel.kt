package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.AnswerCardMainEntity
import com.valtabex.android.haotiku.api.NameEntity
import com.valtabex.android.haotiku.api.QuestionEntity

/** A question set as the question calls answer it: the questions (data), the answer card (data1) and the set's name (data2). */
data class MockTestApiModel(
    var questions: List<QuestionEntity>,
    var answerCard: AnswerCardMainEntity,
    var name: NameEntity
)

/** The discussion questions come back in the same shape. */
typealias ChapterApiModel = MockTestApiModel
