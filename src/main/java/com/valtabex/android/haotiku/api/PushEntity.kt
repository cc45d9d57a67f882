/*
 * Immutable record pairing a title and numeric type with a user id and untyped tails.
 */
package com.valtabex.android.haotiku.api

data class PushEntity(
    val tails: Any,
    val title: String,
    val type: Int,
    val userId: Int
)
