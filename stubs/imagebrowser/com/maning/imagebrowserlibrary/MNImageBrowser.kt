// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): a full-screen dialog paging through images via the ImageEngine.
package com.maning.imagebrowserlibrary

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class MNImageBrowser private constructor(private val context: Context) {
    private var position = 0
    private var engine: ImageEngine? = null
    private var images: List<String> = emptyList()
    private var fullScreen = false

    companion object {
        @JvmStatic
        fun with(context: Context): MNImageBrowser = MNImageBrowser(context)
    }

    fun setCurrentPosition(position: Int) = apply { this.position = position }

    fun setImageEngine(engine: ImageEngine?) = apply { this.engine = engine }

    fun setImageList(imageList: ArrayList<String>?) = apply { images = ArrayList(imageList ?: emptyList<String>()) }

    fun setFullScreenMode(fullScreen: Boolean) = apply { this.fullScreen = fullScreen }

    fun show(view: View?) {
        if (images.isEmpty()) return
        val dialog = Dialog(context, if (fullScreen) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Black_NoTitleBar)
        val root = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
        val pager = ViewPager(context).apply { id = View.generateViewId() }
        val indicator = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            .apply { bottomMargin = (24 * context.resources.displayMetrics.density).toInt() })
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = FrameLayout(container.context)
                val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
                val progress = ProgressBar(container.context)
                page.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                page.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                val e = engine
                if (e != null) e.loadImage(container.context, images[position], image, progress) else progress.visibility = View.GONE
                image.setOnClickListener { dialog.dismiss() }
                page.setOnClickListener { dialog.dismiss() }
                container.addView(page)
                return page
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position + 1}/${images.size}"
            }
        })
        val start = position.coerceIn(0, images.size - 1)
        pager.currentItem = start
        indicator.text = "${start + 1}/${images.size}"
        dialog.setContentView(root)
        dialog.show()
    }
}
