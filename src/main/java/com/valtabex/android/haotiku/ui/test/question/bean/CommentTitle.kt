package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 评论区标题
 */
class CommentTitle
