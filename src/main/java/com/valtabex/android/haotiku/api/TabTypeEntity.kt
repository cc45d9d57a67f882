package com.valtabex.android.haotiku.api

//tab职业
data class TabTypeEntity(var createBy: String,
                         var createTime: String,
                         var id: Int,
                         var name: String,
                         var sort: Int,
                         var updateBy: String,
                         var updateTime: String)
