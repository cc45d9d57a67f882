/*
 * Each call creates a new QuestionViewModel through a NewInstanceFactory, outside any
 * ViewModelStore.
 */
package com.valtabex.android.haotiku.ui.test.question

import androidx.lifecycle.ViewModelProvider

val ViewModelInitializer: () -> QuestionViewModel = { ViewModelProvider.NewInstanceFactory().create(QuestionViewModel::class.java) }
