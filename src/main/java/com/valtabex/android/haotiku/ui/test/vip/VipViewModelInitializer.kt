/*
 * Builds a fresh VipViewModel on every invoke through NewInstanceFactory, outside any
 * ViewModelStore, so instances are not retained.
 */
package com.valtabex.android.haotiku.ui.test.vip

import androidx.lifecycle.ViewModelProvider

object VipViewModelInitializer : Function0<VipViewModel> {
    override fun invoke(): VipViewModel =
        ViewModelProvider.NewInstanceFactory().create(VipViewModel::class.java)
}
