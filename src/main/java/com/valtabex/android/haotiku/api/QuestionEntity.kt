/*
 * Holds one question together with its category ids, content, score, explanation text and flags,
 * and the user's answers, as a single object that can be serialized. Nothing here links the
 * fields; callers keep them consistent.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum
import java.io.Serializable

/**
 * Java serialization of an instance needs every field value, including the Enum and the lists, to
 * be serializable as well. Only constructor properties count in the generated equals, hashCode,
 * copy and toString, so selectOption is left out of them.
 */
data class QuestionEntity(
    var answer: String?,
    var categoryId1: Int,
    var categoryId2: Int,
    var content: String?,
    var createBy: String?,
    var createTime: String?,
    var showCorrecting: Boolean,
    var showAnalytics: Boolean,//是否显示文字解析
    var id: Int,
    var questionId: Int,
    var score: Double,
    var videoUploadSwitch: Boolean,//是否开通视频上传
    var hitType: Int,
    var accurate: String,
    var kaodian: String?,
    var kaodianN: MutableList<String>?,
    var kaodiansId:  MutableList<Int>?,
    var subjective: Boolean,
    var vip: Boolean,
    var textExplain: String?,
    var title: String?,
    var type: Enum,
    var updateBy: String?,
    var updateTime: String?,
    var userAnswer: String?,
    var userAnswer1: String?,//解析页面用户作答
    var lastAnswer: String?,//解析页面用户作答
    var voiceExplain: String?,
    var collect: Boolean,
    var videoSwitch: Boolean,//是否开通视频解析
) : Serializable {
    // The user's own answer, kept while userAnswer holds the correct one to show the parsing.
    var selectOption: String? = null

}
