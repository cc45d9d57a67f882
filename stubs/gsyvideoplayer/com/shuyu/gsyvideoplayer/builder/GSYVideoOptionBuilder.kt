// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (com.shuyu.gsyvideoplayer.builder).
package com.shuyu.gsyvideoplayer.builder

import android.view.View
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoOptionBuilder {
    private var thumb: View? = null
    private var touchWiget = true
    private var needLockFull = false
    private var url: String? = null
    private var cacheWithPlay = false
    private var title: String? = null
    private var callBack: VideoAllCallBack? = null
    private var lockClickListener: LockClickListener? = null

    fun setThumbImageView(view: View?) = apply { thumb = view }
    fun setIsTouchWiget(value: Boolean) = apply { touchWiget = value }
    /**
     * Rotation, landscape lock, size-based fullscreen and fullscreen animation are dropped by
     * these four setters, while the library's builder stores them and applies them to the player.
     */
    fun setRotateViewAuto(value: Boolean) = this
    fun setLockLand(value: Boolean) = this
    fun setAutoFullWithSize(value: Boolean) = this
    fun setShowFullAnimation(value: Boolean) = this
    fun setNeedLockFull(value: Boolean) = apply { needLockFull = value }
    fun setUrl(value: String?) = apply { url = value }
    fun setCacheWithPlay(value: Boolean) = apply { cacheWithPlay = value }
    fun setVideoTitle(value: String?) = apply { title = value }
    fun setVideoAllCallBack(value: VideoAllCallBack?) = apply { callBack = value }
    fun setLockClickListener(value: LockClickListener?) = apply { lockClickListener = value }

    fun build(player: StandardGSYVideoPlayer) {
        thumb?.let { player.thumbImageView = it }
        player.isTouchWiget = touchWiget
        player.needLockFull = needLockFull
        player.lockClickListener = lockClickListener
        player.setVideoAllCallBack(callBack)
        player.setUp(url, cacheWithPlay, title)
    }
}
