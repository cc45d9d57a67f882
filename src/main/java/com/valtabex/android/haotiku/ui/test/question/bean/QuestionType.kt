package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 题目类型
 */
class QuestionType
