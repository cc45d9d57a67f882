// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): tracks players and the fullscreen window.
package com.shuyu.gsyvideoplayer

import android.content.Context
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.util.WeakHashMap

object GSYVideoManager {
    /**
     * Each player here plays through its own VideoView, while the library's manager drives one
     * shared media player.
     */
    private val players = WeakHashMap<StandardGSYVideoPlayer, Unit>()
    internal var fullPlayer: StandardGSYVideoPlayer? = null

    internal fun register(player: StandardGSYVideoPlayer) {
        players[player] = Unit
    }

    @JvmStatic
    fun releaseAllVideos() {
        fullPlayer?.quitFullscreen(false)
        players.keys.toList().forEach { it.release() }
        players.clear()
    }

    @JvmStatic
    fun backFromWindowFull(context: Context): Boolean {
        val full = fullPlayer ?: return false
        if (full.context !== context && full.rootView.context !== context) return false
        full.quitFullscreen(true)
        return true
    }
}
