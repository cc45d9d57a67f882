/*
 * Holds one answer-card row, which a sectioned list adapter shows as a header or a question entry.
 */
package com.valtabex.android.haotiku.api

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * When isHeader is true, the row is a section header; answerSheet nests entries of this same type.
 */
data class AnswerCardEntity(
    var questionTypeName: String,
    var answerSheet: List<AnswerCardEntity>,
    var index: Int,//题目index
    var isSubmit: Boolean,
    var userAnswer: String?,
    var isCorrect: Int,
    override var isHeader: Boolean,
) : SectionEntity
