/*
 * Keeps a mutable copy of the received article category tabs in App.articleCategoryList.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.TabTypeEntity

object SetArticleCategoryList : (List<TabTypeEntity>) -> Unit {
    override fun invoke(list: List<TabTypeEntity>) {
        App.articleCategoryList = list.toMutableList()
    }
}
