// Stand-in for RichText (com.zzhoujay.richtext): HTML rendered with Html.fromHtml, images loaded by Glide.
package com.zzhoujay.richtext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.util.WeakHashMap

class RichText private constructor(private val source: String) {
    private var type = RichType.html
    private var width = Int.MIN_VALUE
    private var height = Int.MIN_VALUE

    companion object {
        private val tokens = WeakHashMap<TextView, Any>()

        private var cacheDir: File? = null

        @JvmStatic
        fun initCacheDir(context: Context) {
            // Only creates the folder. Nothing in this stub reads or writes it, whereas the
            // library keeps its image cache there.
            cacheDir = File(context.cacheDir, "richText").apply { mkdirs() }
        }

        @JvmStatic
        fun from(source: String?): RichText = RichText(source ?: "")
    }

    fun type(type: RichType): RichText {
        this.type = type
        return this
    }

    fun size(width: Int, height: Int): RichText {
        this.width = width
        this.height = height
        return this
    }

    fun into(textView: TextView) {
        // Any type other than html shows the source as plain text, whereas the library renders
        // Markdown for RichType.markdown.
        if (type != RichType.html) {
            textView.text = source
            return
        }
        val token = Any()
        tokens[textView] = token
        val getter = Html.ImageGetter { src -> ImageSlot().also { load(textView, token, src, it) } }
        val html = if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, getter, null)
        else @Suppress("DEPRECATION") Html.fromHtml(source, getter, null)
        textView.text = html.trimEnd()
    }

    private fun load(textView: TextView, token: Any, src: String?, slot: ImageSlot) {
        if (src.isNullOrBlank()) return
        try {
            Glide.with(textView.context.applicationContext).asBitmap().load(src).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (tokens[textView] !== token) return
                    var w = if (width > 0) width else resource.width
                    var h = if (height > 0) height else resource.height
                    val max = textView.width - textView.paddingLeft - textView.paddingRight
                    if (max in 1 until w) {
                        h = h * max / w
                        w = max
                    }
                    slot.inner = BitmapDrawable(textView.resources, resource).apply { setBounds(0, 0, w, h) }
                    slot.setBounds(0, 0, w, h)
                    textView.text = textView.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } catch (e: Exception) {
        }
    }

    private class ImageSlot : Drawable() {
        var inner: Drawable? = null
        override fun draw(canvas: Canvas) {
            inner?.draw(canvas)
        }
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
