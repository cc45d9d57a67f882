/*
 * Holds a scored result; answer and userAnswer may be null, the other fields not.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

data class SummarySubmitFinished(
    var id: Int,
    var type: String,
    var content: String,
    var score: Int,
    var answer: String?,
    var userAnswer: String?
)
