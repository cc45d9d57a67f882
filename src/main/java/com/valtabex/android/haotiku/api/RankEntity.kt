/*
 * Pairs one user and its userRank with a separate list of users.
 */
package com.valtabex.android.haotiku.api

data class RankEntity(
    val user: UserEntity,
    val userRank: Int,
    val users: List<UserEntity>
)
