/*
 * Carries an asked question with its Answer list, author details and string timestamps.
 */
package com.valtabex.android.haotiku.api

/**
 * answerNum is a separate field; nothing here ties it to answers.size.
 */
data class MyQuestionAskEntity(
    val answerNum: Int,
    val answers: List<Answer>,
    val coin: Double,
    val content: String,
    val createBy: String,
    val createTime: String,
    val id: Int,
    val questionId: Int,
    val recommend: Boolean,
    val status: Int,
    val title: String,
    val updateBy: String,
    val updateTime: String,
    val userIcon: String,
    val userId: Int,
    val userName: String
)
