package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

/**
 * Course order; every field is non-null, times stay raw strings, and status uses the shared Enum
 * type.
 */
data class CourseOrderEntity(
    val actualPrice: Double,
    val address: String ,//地址
    val city: String ,//所在市
    val courseDesc: String,//课程描述
    val courseId: Int,//课程id
    val courseTitle: String ,//课程标题
    val createBy: String,//下单人
    val createTime: String,//下单时间
    val id: Int,
    val isDeleted: Boolean,
    val isInvoice: Boolean, // 是否索取发票
    val mobile: String,//电话
    val name: String,
    val orderNo: String,
    val originalPrice: Double,//原价
    val payType: Int,//支付方式
    val paymentTime: String,//付款时间
    val province: String,//所在省
    val region: String,//地区
    val status: Enum//状态
)
