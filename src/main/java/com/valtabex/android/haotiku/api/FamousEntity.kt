/*
 * Holds one named record tied to a city, with question and answer counts and a star value.
 */
package com.valtabex.android.haotiku.api

data class FamousEntity (
    var answerCount: Int,
    var cityId: Int,
    var cityName: String,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var name: String,
    var questionCount: Int,
    var updateBy: String,
    var updateTime: String,
    var star:Int
)
