package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 多选题提交按钮
 */
class MultipleSubmit
