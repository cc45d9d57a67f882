/*
 * Adapts a title and two icon resource ids to the tab layout's CustomTabEntity, returning the
 * selected or the unselected icon when asked.
 */
package com.valtabex.android.common.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 底部导航
 */
class TabEntity(private val title: String, private val selectedIcon: Int, private val unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle() = title
    override fun getTabSelectedIcon() = selectedIcon
    override fun getTabUnselectedIcon() = unSelectedIcon
}
