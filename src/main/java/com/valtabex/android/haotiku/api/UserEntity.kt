/*
 * Holds one user's record as a mutable data class whose generated equals, hashCode, copy and
 * toString cover every constructor property.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

/**
 * Only name and cityName accept null, and only punchNum, totalPunch and noticeCount may be left
 * out, defaulting to 0; since every property is var, changing one after use as a map or set key
 * alters its hashCode.
 */
data class UserEntity(
    var createBy: String,
    var createTime: String,
    var headImage: String,
    var id: Int,
    var loginName: String,
    var mobile: String,
    var name: String?,
    var openId: String,
    var agentCustomerService: String,
    var coin: Double,
    var answerNum: Int,
    var accurate: Double,
    var sex: Enum,
    var vip: Boolean,
    var passwordSet:Boolean,
    var vipEndTime: String,
    var questionTips: String,
    var extendTips: String,
    var vipDis: Double,
    var unionId: String,
    var updateBy: String,
    var videoTips: String,
    var coinTips: String,
    var online: Any,
    var updateTime: String,
    var cityName: String?,
    var agent: Boolean,
    var agentEndTime: String,
    var balance: String,
    var punch: Boolean,
    var punchNum: Int = 0,
    var totalPunch: Int = 0,
    var noticeCount: Int = 0,
    var spreadCount: Int,
    var recruit: String,
    var spreadUrl: String,
    var deviceCount: Int,
    var customerServiceTime: String,
    var customerServiceUrl: String,
    var creditCardUrl: String
)
