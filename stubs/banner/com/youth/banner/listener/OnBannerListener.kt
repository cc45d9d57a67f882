// Stand-in for Banner 1.x's OnBannerListener (com.youth.banner.listener).
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
