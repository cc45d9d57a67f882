/*
 * Immutable record with day and month strings, owner id, deletion flag and audit fields.
 */
package com.valtabex.android.haotiku.api

data class Punch(
    val all: String,
    val createBy: String,
    val createTime: String,
    val day: String,
    val id: Int,
    val isDeleted: Boolean,
    val month: String,
    val tails: Any,
    val updateBy: String,
    val updateTime: String,
    val userId: Int
)
