/*
 * Models one chapter as a tree node, nesting child chapters in childs and referring to its parent
 * through parentId.
 */
package com.valtabex.android.haotiku.api

data class ChapterEntity(
    var answerCount: Int,
    var childs: List<ChapterEntity>,
    var cityId: Int,
    var cityName: String,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var name: String,
    var parentId: Int,
    var questionCount: Int,
    var updateBy: String,
    var updateTime: String
)
