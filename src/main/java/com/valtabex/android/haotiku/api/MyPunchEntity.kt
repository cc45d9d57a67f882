/*
 * Bundles a user with Punch entries, a today flag and audit fields.
 */
package com.valtabex.android.haotiku.api

data class MyPunchEntity(
    val createBy: String,
    val createTime: String,
    val id: Int,
    val punchs: List<Punch>,
    val today: Boolean,
    val updateBy: String,
    val updateTime: String,
    val user: UserEntity
)
