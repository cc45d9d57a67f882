/*
 * Stores the received advert entity in App.advertise, replacing any earlier one.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.AdEntity

object SetAdvertise : (AdEntity) -> Unit {
    override fun invoke(t: AdEntity) {
        App.advertise = t
    }
}
