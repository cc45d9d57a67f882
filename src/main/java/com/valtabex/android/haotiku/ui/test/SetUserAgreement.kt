/*
 * Stores the received user agreement text in App.USER_AGREEMENT.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App

object SetUserAgreement : (String) -> Unit {
    override fun invoke(s: String) {
        App.USER_AGREEMENT = s
    }
}
