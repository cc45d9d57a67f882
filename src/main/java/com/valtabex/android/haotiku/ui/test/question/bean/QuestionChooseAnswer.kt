/*
 * Holds an option's ids and text; userAnswer is nullable, and answer may be omitted.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

data class QuestionChooseAnswer(
    var id: Int,
    var index: Int,
    var content: String,
    var userAnswer: String?,
    var answer: String = ""
)
