package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 广告
 */
class CommentAd
