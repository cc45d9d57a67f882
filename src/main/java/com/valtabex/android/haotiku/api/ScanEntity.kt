/*
 * Holds an id and a type, both strings, plus a vip flag.
 */
package com.valtabex.android.haotiku.api

data class ScanEntity(
    var id: String,
    var type: String,
    var vip: Boolean
)
