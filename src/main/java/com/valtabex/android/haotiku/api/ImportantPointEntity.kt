package com.valtabex.android.haotiku.api

//memo重点
data class ImportantPointEntity(
    var answerCount: Int,//答案数量
    var childs: MutableList<ImportantPointEntity>,//孩子
    var cityId: Int,
    var cityName: String,//省市
    var createBy: String,//创建人
    var createTime: String,//创建时间
    var description: String,//描述
    var lean: Boolean,//是否学习过
    var content: String,//内容
    var videoUrl: String,//视频链接
    var thumbnail: String,//缩略图
    var answer: String,//答案
    var id: Int,//知识点
    var name: String,//名称
    var parentId: Int,//父id
    var questionCount: Int,//问题
    var updateBy: String,//更新者
    var updateTime: String
)//更新时间
