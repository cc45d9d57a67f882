/*
 * Wraps an optional QuestionEntity, which is null by default until a caller sets it.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

import com.valtabex.android.haotiku.api.QuestionEntity

class TopicParsing(var entity: QuestionEntity? = null)
