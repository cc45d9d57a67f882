/*
 * Fieldless class; as a non-data class, distinct instances are never equal.
 */
package com.valtabex.android.haotiku.ui.test.question.bean

class TestPaperTitle
