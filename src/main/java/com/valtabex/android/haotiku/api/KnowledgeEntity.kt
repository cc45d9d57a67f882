package com.valtabex.android.haotiku.api

//memo知识点
data class KnowledgeEntity(
    var answerCount: Int,//答案数量
    var childs: MutableList<KnowledgeEntity>,//孩子
    var cityId: Int,
    var cityName: String,//省市
    var createBy: String,//创建人
    var createTime: String,//创建时间
    var description: String,//描述
    var id: Int,//知识点
    var name: String,//知识点名称
    var parentId: Int,//父id
    var questionCount: Int,//问题
    var updateBy: String,//更新人
    var updateTime: String
)//更新时间
