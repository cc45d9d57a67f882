/*
 * Carries one course lesson's fields as an immutable value in which no field may be null. The data
 * class generates equals, hashCode, copy and toString from every constructor property, and
 * Serializable marks it for Java serialization.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum
import java.io.Serializable

data class CourseLessonsEntity(
    val coverImage: String,
    val createBy: String,
    val createTime: String,
    val description: String,
    val duration: Int,
    val endTime: String,
    val id: Int,
    val questionCount:Int,
    val isDeleted: Boolean,
    val isFree: Boolean,
    val startTime: String,
    val tails: Any,
    val teacherDescription: String,
    val teacherHeadImage: String,
    val teacherId: Int,
    val teacherName: String,
    val thumbnail: String,
    val title: String,
    val type: Enum,
    val updateBy: String,
    val updateTime: String,
    val validEndTime: String,
    val videoPath: String
) : Serializable
