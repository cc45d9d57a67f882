/*
 * Holds a bucket name, endpoint and domain as one mutable value.
 */
package com.valtabex.android.haotiku.api

data class OSSConfig(
    var bucketName: String,
    var endPoint: String,
    var domain: String
)
