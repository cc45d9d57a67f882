/*
 * Holds one article record as a mutable data class; closely nests further ArticleEntity values and
 * may be null, so records can form a tree.
 */
package com.valtabex.android.haotiku.api

/**
 * Only type has a default (1), so every other field must be given when constructing.
 */
data class ArticleEntity(
    var imageList: List<String>,
    var commentNum: Int,
    var content: String,
    var createTime: String,
    var createBy: String,
    var id: Int,
    var link: String,
    var publishDate: String,
    var publisher: String,
    var publisherIcon: String,
    var readNum: Int,
    var recommend: Boolean,
    var status: Int,
    var title: String,
    var updateBy: String,
    var updateTime: String,
    var closely: List<ArticleEntity>?,
    var categoryId: Int,
    var images: String,
    var type: Int = 1,
    var summary: String
)
