/*
 * Holds counts of questions, answers, correct and incorrect answers, plus an accuracy value.
 */
package com.valtabex.android.haotiku.api

data class QuestionStatictics(
    var accurate: Int,
    var answerNum: Int,
    var correctNum: Int,
    var incorrectNum: Int,
    var questionNum: Int
)
