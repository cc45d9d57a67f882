// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video): controls built in code, playback handed to android.widget.VideoView.
package com.shuyu.gsyvideoplayer.video

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlin.math.abs

open class StandardGSYVideoPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView = VideoView(context)
    private val thumbLayout = FrameLayout(context)
    private val statusText = TextView(context)
    private val topBar = LinearLayout(context)
    /**
     * The bottom bar holds only the fullscreen button, so seeking works only by dragging across
     * the view. The library's standard controls also carry a seek bar with current and total time.
     */
    private val bottomBar = LinearLayout(context)
    private val playButton = ImageView(context)
    private val lockButton = ImageView(context)

    val backButton = ImageView(context)
    val titleTextView = TextView(context)
    val fullscreenButton = ImageView(context)
    val startButton: View get() = playButton

    var thumbImageView: View? = null
        set(value) {
            field = value
            thumbLayout.removeAllViews()
            if (value != null) {
                (value.parent as? ViewGroup)?.removeView(value)
                thumbLayout.addView(value, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }

    var isTouchWiget = true
    var needLockFull = false
    var lockClickListener: LockClickListener? = null

    private var url: String? = null
    private var title: String? = null
    private var callBack: VideoAllCallBack? = null
    private var state = IDLE
    private var preparedOnce = false
    private var resumeOnResume = false
    private var pendingSeek = 0
    private var locked = false
    private var isFull = false
    private var hidActionBar = false
    private var hidStatusBar = false
    private var origin: StandardGSYVideoPlayer? = null
    private var downX = 0f
    private var downPos = 0
    private var dragging = false

    val currentPlayer: StandardGSYVideoPlayer
        get() = GSYVideoManager.fullPlayer?.takeIf { it.origin === this } ?: this

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(thumbLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        statusText.setTextColor(Color.WHITE)
        addView(statusText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply { topMargin = dp(72) })

        topBar.gravity = Gravity.CENTER_VERTICAL
        topBar.setBackgroundColor(0x66000000)
        backButton.setImageDrawable(Icon(Icon.BACK))
        backButton.setPadding(dp(12), dp(12), dp(12), dp(12))
        topBar.addView(backButton, LinearLayout.LayoutParams(dp(44), dp(44)))
        titleTextView.setTextColor(Color.WHITE)
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleTextView.isSingleLine = true
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        topBar.addView(titleTextView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(topBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))

        bottomBar.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        bottomBar.setBackgroundColor(0x66000000)
        fullscreenButton.setImageDrawable(Icon(Icon.FULL))
        fullscreenButton.setPadding(dp(12), dp(12), dp(12), dp(12))
        bottomBar.addView(fullscreenButton, LinearLayout.LayoutParams(dp(44), dp(44)))
        addView(bottomBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        playButton.setImageResource(android.R.drawable.ic_media_play)
        addView(playButton, LayoutParams(dp(56), dp(56), Gravity.CENTER))
        lockButton.setImageDrawable(Icon(Icon.UNLOCK))
        lockButton.setPadding(dp(10), dp(10), dp(10), dp(10))
        lockButton.visibility = GONE
        addView(lockButton, LayoutParams(dp(44), dp(44), Gravity.START or Gravity.CENTER_VERTICAL).apply { leftMargin = dp(8) })

        val layoutId = getLayoutId()
        if (layoutId != 0) LayoutInflater.from(context).inflate(layoutId, this, true)

        playButton.setOnClickListener { clickStart() }
        thumbLayout.setOnClickListener { if (state == IDLE || state == COMPLETE || state == ERROR) startPlayLogic() }
        backButton.setOnClickListener { if (isFull) quitFullscreen(true) }
        fullscreenButton.setOnClickListener { if (isFull) quitFullscreen(true) else startWindowFullscreen(getContext(), true, true) }
        lockButton.setOnClickListener {
            locked = !locked
            lockButton.setImageDrawable(Icon(if (locked) Icon.LOCK else Icon.UNLOCK))
            showControls(!locked)
            lockClickListener?.onClick(it, locked)
        }
        videoView.setOnPreparedListener { onVideoPrepared() }
        videoView.setOnCompletionListener {
            setState(COMPLETE)
            thumbLayout.visibility = VISIBLE
            callBack?.onAutoComplete(url ?: "", title ?: "", this)
        }
        videoView.setOnErrorListener { _, _, _ ->
            setState(ERROR)
            callBack?.onPlayError(url ?: "", title ?: "", this)
            true
        }
    }

    /**
     * This returns 0 here, so the controls built in code are all there is unless a subclass names
     * a layout, which is then inflated on top of them. The library's player returns its standard
     * layout resource and takes its controls from it.
     */
    open fun getLayoutId(): Int = 0

    /**
     * cacheWithPlay is ignored here and the URL is always played directly. In the library, true
     * caches the stream to disk while it plays.
     */
    open fun setUp(url: String?, cacheWithPlay: Boolean, title: String?): Boolean {
        this.url = url
        this.title = title
        titleTextView.text = title ?: ""
        return !url.isNullOrEmpty()
    }

    open fun setVideoAllCallBack(callBack: VideoAllCallBack?) {
        this.callBack = callBack
    }

    open fun startPlayLogic() {
        val u = url
        if (u.isNullOrEmpty()) {
            setState(ERROR)
            return
        }
        GSYVideoManager.register(this)
        preparedOnce = false
        setState(PREPARING)
        videoView.setVideoURI(Uri.parse(u))
    }

    open fun onVideoPause() {
        if (state == PLAYING || state == PREPARING) {
            videoView.pause()
            setState(PAUSED)
            resumeOnResume = true
        }
    }

    open fun onVideoResume() = onVideoResume(true)

    /**
     * The seek argument is ignored here, and VideoView resumes where it paused. In the library,
     * true seeks back to the saved position on resume.
     */
    open fun onVideoResume(seek: Boolean) {
        if (state == PAUSED && resumeOnResume) {
            resumeOnResume = false
            videoView.start()
            setState(PLAYING)
        }
    }

    open fun release() {
        videoView.stopPlayback()
        setState(IDLE)
        thumbLayout.visibility = VISIBLE
    }

    /**
     * Here playback stops and restarts in the new view from the saved position, so the video loads
     * again. In the library both views share one player, so playback carries over without
     * reloading.
     */
    open fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): StandardGSYVideoPlayer {
        if (isFull) return this
        GSYVideoManager.fullPlayer?.let { return it }
        val activity = context.activity() ?: return this
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return this
        val full = try {
            javaClass.getConstructor(Context::class.java).newInstance(activity)
        } catch (e: ReflectiveOperationException) {
            StandardGSYVideoPlayer(activity)
        }
        full.origin = this
        full.isFull = true
        full.setUp(url, false, title)
        full.callBack = callBack
        full.isTouchWiget = isTouchWiget
        full.needLockFull = needLockFull
        full.lockClickListener = lockClickListener
        full.lockButton.visibility = if (needLockFull) VISIBLE else GONE
        full.hidActionBar = actionBar
        full.hidStatusBar = statusBar
        if (statusBar) activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (actionBar) (activity as? AppCompatActivity)?.supportActionBar?.hide() ?: activity.actionBar?.hide()
        content.addView(full, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        GSYVideoManager.fullPlayer = full
        if (state == PLAYING || state == PAUSED || state == PREPARING) {
            full.pendingSeek = videoView.currentPosition
            val paused = state == PAUSED
            videoView.stopPlayback()
            setState(IDLE)
            full.startPlayLogic()
            if (paused) full.onVideoPause()
        }
        callBack?.onEnterFullscreen(url ?: "", title ?: "", full)
        return full
    }

    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration, orientationUtils: OrientationUtils?, hideActionBar: Boolean, hideStatusBar: Boolean) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isFull && GSYVideoManager.fullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar)
        } else {
            GSYVideoManager.fullPlayer?.takeIf { it.origin === this }?.quitFullscreen(true)
        }
    }

    internal fun quitFullscreen(notify: Boolean) {
        if (!isFull) return
        val o = origin
        val pos = videoView.currentPosition
        val playing = state == PLAYING || state == PREPARING
        videoView.stopPlayback()
        setState(IDLE)
        (parent as? ViewGroup)?.removeView(this)
        if (GSYVideoManager.fullPlayer === this) GSYVideoManager.fullPlayer = null
        val activity = context.activity()
        if (hidStatusBar) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (hidActionBar) (activity as? AppCompatActivity)?.supportActionBar?.show() ?: activity?.actionBar?.show()
        if (o != null && notify) {
            if (playing) {
                o.pendingSeek = pos
                o.startPlayLogic()
            }
            callBack?.onQuitFullscreen(url ?: "", title ?: "", o)
        }
    }

    private fun onVideoPrepared() {
        if (pendingSeek > 0) videoView.seekTo(pendingSeek)
        pendingSeek = 0
        if (state == PREPARING) {
            videoView.start()
            setState(PLAYING)
        }
        thumbLayout.visibility = GONE
        if (!preparedOnce) {
            preparedOnce = true
            callBack?.onPrepared(url ?: "", title ?: "", this)
        }
    }

    private fun clickStart() {
        when (state) {
            PLAYING -> {
                videoView.pause()
                setState(PAUSED)
            }
            PAUSED -> {
                videoView.start()
                setState(PLAYING)
            }
            PREPARING -> Unit
            else -> startPlayLogic()
        }
    }

    private fun setState(value: Int) {
        state = value
        playButton.setImageResource(if (value == PLAYING) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        playButton.visibility = if (value == PLAYING || locked) GONE else VISIBLE
        statusText.text = when (value) {
            PREPARING -> "加载中…"
            ERROR -> "播放失败"
            else -> ""
        }
    }

    private fun showControls(show: Boolean) {
        val v = if (show) VISIBLE else GONE
        topBar.visibility = v
        bottomBar.visibility = v
        playButton.visibility = if (show && !locked) VISIBLE else GONE
    }

    /**
     * Only horizontal drags are handled here, seeking by the fraction of the view width crossed.
     * The library's player also maps vertical drags to brightness and volume and shows a progress
     * dialog while seeking.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downPos = videoView.currentPosition
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!locked && isTouchWiget && (state == PLAYING || state == PAUSED)) {
                val dx = event.x - downX
                if (!dragging && abs(dx) > ViewConfiguration.get(context).scaledTouchSlop) dragging = true
                val duration = videoView.duration
                if (dragging && duration > 0 && width > 0) {
                    val target = (downPos + dx / width * duration).toInt().coerceIn(0, duration)
                    videoView.seekTo(target)
                    statusText.text = "${time(target)} / ${time(duration)}"
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                statusText.text = ""
            } else if (locked) {
                lockButton.visibility = if (lockButton.visibility == VISIBLE) GONE else VISIBLE
            } else {
                showControls(topBar.visibility != VISIBLE)
                if (isFull && needLockFull) lockButton.visibility = topBar.visibility
            }
        }
        return true
    }

    private fun time(ms: Int): String = "%02d:%02d".format(ms / 60000, ms / 1000 % 60)

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    private fun Context.activity(): Activity? {
        var c: Context? = this
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private class Icon(private val kind: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val w = b.width().toFloat()
            val h = b.height().toFloat()
            fun x(f: Float) = b.left + w * f
            fun y(f: Float) = b.top + h * f
            paint.strokeWidth = maxOf(2f, w / 10)
            val p = Path()
            when (kind) {
                BACK -> {
                    p.moveTo(x(0.65f), y(0.15f)); p.lineTo(x(0.3f), y(0.5f)); p.lineTo(x(0.65f), y(0.85f))
                }
                FULL -> {
                    p.moveTo(x(0.1f), y(0.4f)); p.lineTo(x(0.1f), y(0.1f)); p.lineTo(x(0.4f), y(0.1f))
                    p.moveTo(x(0.6f), y(0.1f)); p.lineTo(x(0.9f), y(0.1f)); p.lineTo(x(0.9f), y(0.4f))
                    p.moveTo(x(0.9f), y(0.6f)); p.lineTo(x(0.9f), y(0.9f)); p.lineTo(x(0.6f), y(0.9f))
                    p.moveTo(x(0.4f), y(0.9f)); p.lineTo(x(0.1f), y(0.9f)); p.lineTo(x(0.1f), y(0.6f))
                }
                else -> {
                    p.addRect(RectF(x(0.2f), y(0.45f), x(0.8f), y(0.9f)), Path.Direction.CW)
                    p.moveTo(x(0.32f), y(0.45f))
                    p.arcTo(RectF(x(0.32f), y(0.1f), x(0.68f), y(0.7f)), 180f, 180f)
                    if (kind == LOCK) p.lineTo(x(0.68f), y(0.45f))
                }
            }
            canvas.drawPath(p, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            const val BACK = 0
            const val FULL = 1
            const val LOCK = 2
            const val UNLOCK = 3
        }
    }

    private companion object {
        const val IDLE = 0
        const val PREPARING = 1
        const val PLAYING = 2
        const val PAUSED = 3
        const val COMPLETE = 4
        const val ERROR = 5
    }
}
