/*
 * Holds a video linked to a question by questionId, with coin, discount and reward figures, buy
 * and comment flags, and timestamps kept as strings.
 */
package com.valtabex.android.haotiku.api

data class QuestionVideoEntity(
    var buyCount: Int,
    var coin: Double,
    var createBy: String,
    var createTime: String,
    var description: String,
    var discount: Double,
    var id: Int,
    var isBuy: Boolean,
    var questionId: Int,
    var remark: String,
    var reward: Double,
    var isComment: Boolean,
    var status: Int,
    var thumbnail: String,
    var type: Int,
    var updateBy: String,
    var updateTime: String,
    var url: String,
    var userId: Int,
    var userName: String
)
