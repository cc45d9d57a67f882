/*
 * Holds one module's record: its city, question and answer counts, star value, and creation and
 * update audit fields.
 */
package com.valtabex.android.haotiku.api

data class ModuleEntity(
    var answerCount: Int,
    var cityId: Int,
    var cityName: String,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var name: String,
    var questionCount: Int,
    var star: Int,
    var updateBy: String,
    var updateTime: String
)
