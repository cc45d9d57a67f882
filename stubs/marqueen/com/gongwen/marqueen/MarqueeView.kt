// Stand-in for MarqueeView's MarqueeView (com.gongwen.marqueen): a ViewFlipper that scrolls its items upward.
package com.gongwen.marqueen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper
import com.gongwen.marqueen.util.OnItemClickListener

open class MarqueeView<T : View, E> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewFlipper(context, attrs) {

    private var factory: MarqueeFactory<T, E>? = null
    private var itemClickListener: OnItemClickListener<T, E>? = null

    init {
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "flipInterval") == null) setFlipInterval(3000)
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    private fun slide(from: Float, to: Float): Animation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
            .apply { duration = 500 }

    fun setMarqueeFactory(factory: MarqueeFactory<T, E>) {
        this.factory = factory
        factory.attach(this)
        refresh()
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T, E>?) {
        itemClickListener = listener
    }

    protected open fun onItemViewCreated(view: T) {}

    internal fun refresh() {
        val f = factory ?: return
        val flipping = isFlipping
        if (flipping) stopFlipping()
        removeAllViews()
        f.getMarqueeViews().forEachIndexed { i, view ->
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            onItemViewCreated(view)
            view.setOnClickListener { itemClickListener?.onItemClickListener(view, f.getData().getOrNull(i), i) }
            addView(view)
        }
        if (flipping) startFlipping()
    }
}
