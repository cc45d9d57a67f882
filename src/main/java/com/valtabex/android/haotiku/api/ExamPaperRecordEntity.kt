/*
 * Holds a record of one exam attempt, linked by examId, with its split scores, answer card and
 * question lists.
 */
package com.valtabex.android.haotiku.api

/**
 * incorrect is stored as a separate list, not derived from allQuestion.
 */
data class ExamPaperRecordEntity(
    var accurate: String,
    //全部题目
    var allQuestion: List<QuestionEntity>,
    var answerCard: AnswerCardMainEntity,
    var createBy: String,
    var createTime: String,
    var name: String,
    var examId: Int,
    var id: Int,
    //错题集合
    var incorrect: List<QuestionEntity>,
    var objectiveScore: Double,
    var score: Double,
    var subjectiveScore: Double,
    var totalScore: Double,
    var updateBy: String,
    var updateTime: String
)
