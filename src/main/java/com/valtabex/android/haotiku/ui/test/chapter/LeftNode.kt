/*
 * Holds a type value plus the item type a multi-type adapter reads.
 */
package com.valtabex.android.haotiku.ui.test.chapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LeftNode(var type: Int, override val itemType: Int) : MultiItemEntity
