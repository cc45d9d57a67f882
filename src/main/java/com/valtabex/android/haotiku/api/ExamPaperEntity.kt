/*
 * Holds one exam paper as mutable values: city, counts, scores, purchase and answered flags, coin
 * prices and audit fields.
 */
package com.valtabex.android.haotiku.api

/**
 * Every property is non-null with no default, so each must be supplied.
 */
data class ExamPaperEntity(
    var answerCount: Int,
    var cityId: Int,
    var cityName: String,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var name: String,
    var questionCount: Int,
    var recommend: String,
    var totalPeople: Int,
    var totalScore: Double,
    var isBuy: Boolean,
    var isAnswer: Boolean,
    var vip: Boolean,//是否为vip题库 true--是  false --否
    var coin: Double,//题库花费金币
    var vipCoin: Double,//该题库vip的价格
    var type: Int,
    var updateBy: String,
    var updateTime: String
)
