/*
 * Holds one record with image, url, title, sort, status, type and click count, plus creator and
 * update audit strings.
 */
package com.valtabex.android.haotiku.api

data class HomeAdvertiseEntity(
    var clickCount: Int,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var image: String,
    var linkTo: Int,
    var name: String,
    var sort: Int,
    var status: Int,
    var type: Int,
    var updateBy: String,
    var updateTime: String,
    var url: String,
    var title:String
)
