/*
 * Builds a new HomeViewModel on each call through its no-argument constructor. The result is not
 * kept in any ViewModelStore.
 */
package com.valtabex.android.haotiku.ui.test

import androidx.lifecycle.ViewModelProvider

internal object HomeViewModelFactory: () -> HomeViewModel {

    override operator fun invoke(): HomeViewModel {
        return ViewModelProvider.NewInstanceFactory().create(HomeViewModel::class.java)
    }

}
