// Stand-in for GSYVideoPlayer's LockClickListener (com.shuyu.gsyvideoplayer.listener).
package com.shuyu.gsyvideoplayer.listener

import android.view.View

fun interface LockClickListener {
    fun onClick(view: View?, lock: Boolean)
}
