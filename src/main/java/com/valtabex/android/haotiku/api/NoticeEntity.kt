/*
 * Holds one read-only notice record with read and deletion flags, user and object ids, and audit
 * fields.
 */
package com.valtabex.android.haotiku.api

data class NoticeEntity (
    val category: Int,
    val createBy: String,
    val createTime: String,
    val id: Int,
    val isDeleted: Boolean,
    val objectId: Int,
    val read: Boolean,
    val tails: Any,
    val title: String,
    val type: Int,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
