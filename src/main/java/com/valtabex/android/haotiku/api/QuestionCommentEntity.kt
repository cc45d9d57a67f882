package com.valtabex.android.haotiku.api

/**
 * All fields are mutable and feed equals and hashCode; editing thumbUp or thumbUpEd changes both.
 */
data class QuestionCommentEntity(
    var commentId: Int,//评论ID
    var content: String,//留言内容
    var createBy: String,//创建人
    var createTime: String,//创建时间
    var id: Int,//ID
    var questionId: Int,//问题ID
    var status: Int,//状态
    var thumbUp: Int,//点赞数
    var type: Int,//留言类型
    var updateBy: String,//更新人
    var thumbUpEd: Boolean,//是否点赞过
    var updateTime: String,//更新时间
    var userIcon: String,//留言人图标
    var userId: Int,//用户ID
    var userName: String//留言人姓名
)
