package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum
import java.io.Serializable

/**
 * 课程
 */
data class CourseEntity(
        var attachment: String,
        var summary: String, //显示简介内容
        var attachmentType: Int, //课程类型
        var tags: String,
        var free: Boolean,
        var bought: Boolean,
        var buyTime: String, //购买时间
        var categoryId: Int,
        var categoryName: String,
        var description: String,
        var lessonModifyTime: String, //更新时间
        var saleNum: Int, //课程已购买数量
        var expiryDays: Int, //课程的有效期，单位为天
        var sort: Int, //课程序号
        var thumbnail: String, //课程封面图片路径
        var virtualNum: Int, //虚拟购买数量
        var createBy: String,
        var lessons: List<CourseLessonsEntity>, //课程包含的课节
        var createTime: String,
        var id: Int,
        var originalPrice: Double, //课程原始价格
        var planAmount: Int, //开班数量
        var price: Double, //课程实际销售价格
        var recommend: Boolean, //是否是推荐课程
        var status: Enum, //课程状态
        var title: String, //课程标题名称
        var images: String,
        var videoUrl: String,
        var updateBy: String,
        var updateTime: String,
        var preferentialEndTime:String
) : Serializable
