/*
 * Stores the received privacy agreement text in App.PRIVACY_AGREEMENT.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App

object SetPrivacyAgreement : (String) -> Unit {
    override fun invoke(s: String) {
        App.PRIVACY_AGREEMENT = s
    }
}
