/*
 * Shows a result entity's message as a toast. No toast appears when the fragment has no activity.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.api.BaseResultEntity
import org.jetbrains.anko.toast

class ToastResultHandler(private val fragment: TestFragment) :
    (BaseResultEntity<Any>) -> Unit {
    override fun invoke(result: BaseResultEntity<Any>) {
        fragment.activity?.toast(result.message)
    }
}
