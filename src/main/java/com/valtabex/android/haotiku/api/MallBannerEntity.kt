/*
 * Mutable record for one mall banner with an Enum type, id, name, target and url.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

data class MallBannerEntity(
    var type: Enum,
    var id: Int,
    var name: String,
    var target: String,
    var url: String
)
