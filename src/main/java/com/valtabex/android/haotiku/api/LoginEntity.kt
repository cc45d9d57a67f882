/*
 * Holds a login result; user has no default, so callers must always supply it.
 */
package com.valtabex.android.haotiku.api

data class LoginEntity(
    var status: Int=0,
    var token: String="",
    var user:UserEntity,
    var openId:String=""
)
