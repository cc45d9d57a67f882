/*
 * Wraps one mutable answer string; data class, so equal answers compare equal.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

data class ErrAnswerHint(
    var answer: String
)
