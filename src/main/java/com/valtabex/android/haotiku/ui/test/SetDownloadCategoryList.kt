/*
 * Keeps a mutable copy of the received download category tabs in App.downloadCategoryList.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.TabTypeEntity

object SetDownloadCategoryList : (List<TabTypeEntity>) -> Unit {
    override fun invoke(list: List<TabTypeEntity>) {
        App.downloadCategoryList = list.toMutableList()
    }
}
