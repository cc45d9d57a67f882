/*
 * Holds a video's thumbnail, video URL and title as mutable strings.
 */
package com.valtabex.android.haotiku.api

data class CourseVideoEntity(
    var thumbnail: String,
    var videoUrl: String,
    var title:String
)
