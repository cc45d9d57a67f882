package com.valtabex.android.common.base

/**
 * 富文本页（extras "title"、"content"）
 */
typealias WebActivity = com.valtabex.android.common.richtext.RichTextActivity
