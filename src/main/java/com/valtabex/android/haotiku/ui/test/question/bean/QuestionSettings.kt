package com.valtabex.android.haotiku.ui.test.question.bean

/**
 * 答题设置
 */
class QuestionSettings(
    var isAutoNext: Boolean,//是否自动跳转下一题
    var fontSizeLevel: Int,//字体大小等级
    var darkly: Boolean,//黑夜模式
    var isAnswerCard: Boolean = true//是否显示答题卡
) {}
