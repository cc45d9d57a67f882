/*
 * Holds one news item's text, links, publisher details and audit fields in a mutable data class
 * compared by current values.
 */
package com.valtabex.android.haotiku.api

data class NewsEntity(
    var content: String,
    var createBy: String,
    var createTime: String,
    var id: Int,
    var link: String,
    var linkTo: Int,
    var url: String,
    var publishDate: String,
    var publisher: String,
    var publisherIcon: String,
    var status: Int,
    var title: String,
    var updateBy: String,
    var updateTime: String
)
