/*
 * Mutable pair of a name and its parent name, both nullable.
 */
package com.valtabex.android.haotiku.api

data class NameEntity(
    var name: String?,
    var parentName: String?
)
