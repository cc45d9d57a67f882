package com.valtabex.android.haotiku.api

/**
 * 纠错申请
 */
data class QuestionCorrectingEntity(
    var coin: Double,
    var content: String,
    var createBy: String,
    var createTime: String,
    var id: Int,
    var isDeleted: Boolean,
    var questionId: Int,
    var status: Int,
    var tails: Any,
    var type: Int,
    var updateBy: String,
    var updateTime: String,
    var userId: Int,
    var userName: String
)
