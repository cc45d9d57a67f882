package com.valtabex.android.haotiku.api

//科目
data class SubjectiveEntity(var answerCount: Int,
                             var cityId: Int,
                             var cityName: String,
                            var createBy: String,
                            var createTime: String,
                            var description: String,
                            var id: Int,
                            var name: String,
                            var questionCount: Int,
                            var updateBy: String,
                            var updateTime: String,
                            var star:Int)
