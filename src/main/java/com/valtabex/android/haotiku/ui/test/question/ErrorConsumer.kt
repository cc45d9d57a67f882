/*
 * Receives RxJava error signals and discards them without any action.
 */
package com.valtabex.android.haotiku.ui.test.question

import io.reactivex.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
