/*
 * Data class carrying six mutable string fields returned for an upload policy.
 */
package com.valtabex.android.haotiku.api

data class OssPolicyResultEntity(
    var accessKeyId: String,
    var dir: String,
    var host: String,
    var limit: String,
    var policy: String,
    var signature: String
)
