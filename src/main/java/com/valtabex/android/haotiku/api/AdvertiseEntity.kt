package com.valtabex.android.haotiku.api

/**
 * 广告信息
 */
data class AdvertiseEntity(
    // 点击次数
    var clickCount: Int,
    // 内容
    var content: String,
    // 创建者
    var createBy: String,
    // 创建时间
    var createTime: String,
    // 描述
    var description: String,
    // 发布人
    var publisher: String,
    // 广告ID
    var id: Int,
    // 图片地址
    var image: String,
    // 图标
    var icon: String,
    // 链接到
    var linkTo: Int,
    // 排序
    var sort: Int,
    // 状态
    var status: Int,
    // 标题
    var title: String,
    // 类型
    var type: Int,
    // 更新者
    var updateBy: String,
    // 更新时间
    var updateTime: String,
    // 链接地址url
    var url: String
) {
}
