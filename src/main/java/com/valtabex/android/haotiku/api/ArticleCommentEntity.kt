/*
 * Holds one comment record: its ids, text, author details, timestamps kept as strings, and
 * thumb-up count and flag.
 */
package com.valtabex.android.haotiku.api

/**
 * All sixteen properties are mutable and non-null, so equals and hashCode change whenever any
 * field is reassigned.
 */
data class ArticleCommentEntity(
    var articleId: Int,
    var commentId: Int,
    var content: String,
    var createBy: String,
    var createTime: String,
    var id: Int,
    var questionId: Int,
    var status: Int,
    var thumbUp: Int,
    var thumbUpEd: Boolean,
    var type: Int,
    var updateBy: String,
    var updateTime: String,
    var userIcon: String,
    var userId: Int,
    var userName: String
)
