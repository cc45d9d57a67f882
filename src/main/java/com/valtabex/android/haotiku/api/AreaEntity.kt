/*
 * Describes one area with its creation and update fields; children holds further AreaEntity
 * values, so areas nest into a tree of any depth.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

data class AreaEntity(
    var adcode: String,
    var children: List<AreaEntity>,
    var createBy: String,
    var createTime: String,
    var description: String,
    var id: Int,
    var level: Enum,
    var name: String,
    var parentId: Int,
    var updateBy: String,
    var updateTime: String
)
