/*
 * Keeps a mutable copy of the received course category tabs in App.courseCategoryList.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.TabTypeEntity

object SetCourseCategoryList : (List<TabTypeEntity>) -> Unit {
    override fun invoke(list: List<TabTypeEntity>) {
        App.courseCategoryList = list.toMutableList()
    }
}
