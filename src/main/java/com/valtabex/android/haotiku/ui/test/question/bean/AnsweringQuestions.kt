/*
 * Mutable holder of one content string, with data-class equality and copy.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

data class AnsweringQuestions(
    var content: String
)
