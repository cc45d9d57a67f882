package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

/**
 * 试题类型及题目数量
 */
data class QuestionTypeCountEntity(var count:Int , var type: Enum)
