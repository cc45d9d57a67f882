/*
 * Holds correct and incorrect counts alongside a list of AnswerCardEntity details.
 */
package com.valtabex.android.haotiku.api

data class AnswerCardMainEntity (
    var correctNum: Int,
    var incorrectNum: Int,
    var answerCardDetails: List<AnswerCardEntity>
)
