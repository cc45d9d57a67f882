/*
 * Holds one asked question as plain data: its answers, nested question, poster details, coin
 * bounty and status flags.
 */
package com.valtabex.android.haotiku.api

/**
 * Only accept and reward are mutable after construction; equality and copy cover every field
 * listed here.
 */
data class QuestionAskEntity(
        val answerNum: Int,
        val answers: List<Answer>,
        val coin:Double,//悬赏的金币
        val content: String,
        val createBy: String,
        val createTime: String,
        val id: Int,
        val isAnswered: Boolean,
        val isBuy: Boolean,//是否查看过该问题的答案
        val questionId: Int,
        val questionVo: QuestionEntity,
        val recommend: Boolean,
        val status: Int,
        val title: String,
        val updateBy: String,
        val updateTime: String,
        val userIcon: String,
        val userId: Int,
        val userName: String,
        var accept:Boolean,
        var reward :Double
)
