/*
 * Groups three integer counts into one immutable value compared by value.
 */
package com.valtabex.android.haotiku.api

data class NoticeCountEntity (
    val n1: Int,
    val n2: Int,
    val n3: Int
)
