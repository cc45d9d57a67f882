/*
 * Holds one resource record as a mutable data class; only updateTime may be null, so every other
 * field must be supplied when it is constructed.
 */
package com.valtabex.android.haotiku.api

data class ResourceEntity(
    var canDownload: Boolean,
    var canReadNum: Int,
    var categoryId: Int,
    var createBy: String,
    var createTime: String,
    var downloadNum: Int,
    var id: Int,
    var recommend: Boolean,
    var vip: Boolean,
    var publishDate: String,
    var publisher: String,
    var publisherIcon: String,
    var status: Int,
    var title: String,
    var updateBy: String,
    var updateTime: String?,
    var url: String,
    var type: String
)
