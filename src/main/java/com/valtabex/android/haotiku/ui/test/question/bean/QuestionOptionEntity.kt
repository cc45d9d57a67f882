/*
 * Built with no arguments and then filled in; isCorrect starts false until set.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

class QuestionOptionEntity {
    var content: String = ""
    var isCorrect = false
    var type: String = ""
}
