/*
 * Lets the banner load each slide with Glide, cropping the image to fill the view and showing a
 * placeholder until the image arrives.
 */
package com.valtabex.android.common

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * 轮播图用 Glide 加载图片
 */
class BannerGlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // path goes to Glide unchanged, so any model type that Glide accepts works here.
        Glide.with(context).load(path).placeholder(R.mipmap.ic_placeholder).into(imageView)
    }
}
