/*
 * Holds process-wide mutable state for answering questions: a source and its id, paired current
 * and previous positions, test flags, the answer card list, the loaded questions and a time
 * string.
 */
package com.valtabex.android.haotiku.ui.test.question

import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.api.QuestionEntity

object Question {
    //做题来源
    var source: Int = 0

    var sourceId: Int = 0

    var curPosition: Int = 0

    var curPosition2: Int = 0

    var isTest: Boolean = false

    var prePosition: Int = 0

    var prePosition2: Int = 0

    var IS_TEST_WRITE_MODEL: Boolean = false

    var answerCardList: MutableList<AnswerCardEntity> = ArrayList()

    var dataBeans: List<QuestionEntity> = ArrayList()

    var timeStr:String = ""

}
