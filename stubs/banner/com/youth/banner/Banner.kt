// Stand-in for Banner 1.x (com.youth.banner): a looping ViewPager of images with dot indicator and auto-play.
package com.youth.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val pager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private var imageLoader: ImageLoader? = null
    private val images = ArrayList<Any?>()
    private var autoPlay = true
    private var delayTime = 2000
    private var listener: OnBannerListener? = null
    private var started = false
    private val ticker = object : Runnable {
        override fun run() {
            if (images.size > 1 && autoPlay) {
                pager.setCurrentItem(pager.currentItem + 1, true)
                postDelayed(this, delayTime.toLong())
            }
        }
    }

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.gravity = Gravity.CENTER
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dp(10) })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateDots(real(position))
            override fun onPageScrollStateChanged(state: Int) {
                if (state != ViewPager.SCROLL_STATE_IDLE || images.size <= 1) return
                when (pager.currentItem) {
                    0 -> pager.setCurrentItem(images.size, false)
                    images.size + 1 -> pager.setCurrentItem(1, false)
                }
            }
        })
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setImages(imageUrls: List<*>?): Banner {
        images.clear()
        imageUrls?.let { images.addAll(it) }
        return this
    }

    fun isAutoPlay(isAutoPlay: Boolean): Banner {
        autoPlay = isAutoPlay
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener?): Banner {
        this.listener = listener
        return this
    }

    fun start(): Banner {
        started = true
        pager.adapter = BannerAdapter()
        indicator.removeAllViews()
        if (images.size > 1) repeat(images.size) {
            indicator.addView(View(context), LinearLayout.LayoutParams(dp(8), dp(8)).apply { leftMargin = dp(3); rightMargin = dp(3) })
        }
        pager.setCurrentItem(if (images.size > 1) 1 else 0, false)
        updateDots(0)
        restartAutoPlay()
        return this
    }

    private fun real(position: Int): Int {
        val n = images.size
        return if (n <= 1) 0 else ((position - 1) % n + n) % n
    }

    private fun updateDots(selected: Int) {
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == selected) Color.WHITE else 0x88FFFFFF.toInt())
            }
        }
    }

    private fun restartAutoPlay() {
        removeCallbacks(ticker)
        if (started && autoPlay && images.size > 1) postDelayed(ticker, delayTime.toLong())
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(ticker)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> restartAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoPlay()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density + 0.5f).toInt()

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = if (images.size > 1) images.size + 2 else images.size
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = real(position)
            val view = imageLoader?.createImageView(context) ?: ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            imageLoader?.displayImage(context, images[index], view)
            view.setOnClickListener { listener?.OnBannerClick(index) }
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
