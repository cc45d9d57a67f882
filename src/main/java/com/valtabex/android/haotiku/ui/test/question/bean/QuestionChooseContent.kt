/*
 * Data class pairing an id with type and content strings, all mutable.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

data class QuestionChooseContent(
    var id: Int,
    var type: String,
    var content: String
)
