package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 空数据占位
 */
class EmptyData(var isShow: Boolean = false, var hint: String = "")
