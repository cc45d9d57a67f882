/*
 * Builds a new MyViewModel through NewInstanceFactory on each call, serving as a () -> MyViewModel
 * function.
 */
package com.valtabex.android.haotiku.ui.my

import androidx.lifecycle.ViewModelProvider

class MyViewModelCreator : () -> MyViewModel {
    override fun invoke(): MyViewModel {
        return ViewModelProvider.NewInstanceFactory().create(MyViewModel::class.java)
    }
}
