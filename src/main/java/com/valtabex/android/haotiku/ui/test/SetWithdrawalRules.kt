/*
 * Stores the received withdrawal rules text in App.WITHDRAWAL_RULES.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App

object SetWithdrawalRules : (String) -> Unit {
    override fun invoke(s: String) {
        App.WITHDRAWAL_RULES = s
    }
}
