package com.valtabex.android.common.widget.edit

import android.text.InputType

/**
 * 编辑框的设置选项
 */

data class EditOption(var inputType: Int = InputType.TYPE_CLASS_TEXT, var hint: String = "请输入评论", var buttonText: String = "发送")
