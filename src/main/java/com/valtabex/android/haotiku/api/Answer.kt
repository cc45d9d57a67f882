package com.valtabex.android.haotiku.api

/**
 * One reply to a question. All fields are read-only, so an updated reply needs copy().
 */
data class Answer(
    // 是否已采纳
    val accept: Boolean,
    val acceptType: Int,
    // 提问id
    val askId: Int,
    // 悬赏币
    val coin: Double,
    // 回答内容
    val content: String,
    // 创建者
    val createBy: String,
    // 创建时间
    val createTime: String,
    // 回答id
    val id: Int,
    // 被回答的问题id
    val questionId: Int,
    // 更新者
    val updateBy: String,
    // 更新时间
    val updateTime: String,
    // 用户头像
    val userIcon: String,
    // 回答用户id
    val userId: Int,
    // 用户姓名
    val userName: String
)
