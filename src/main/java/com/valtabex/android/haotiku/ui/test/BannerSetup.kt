/*
 * Fills the fragment's banner view from a list of home adverts. The image URLs are loaded through
 * a Glide-backed loader, and the banner auto-plays with a 3000 ms delay. A tap is routed by the
 * advert's linkTo code to the VIP, course or document screen. The tapped position indexes back
 * into the same list, so the image order and the advert order must stay aligned.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.HomeAdvertiseEntity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import org.jetbrains.anko.startActivity

class BannerSetup(private val fragment: TestFragment) :
    (List<HomeAdvertiseEntity>) -> Unit {
    override fun invoke(list: List<HomeAdvertiseEntity>) {
        // Image URLs are collected in list order, so the banner's position n matches list[n].
        val images = mutableListOf<String>()
        list.forEach {
            images.add(it.image)
        }
        // view!! throws if this runs before the fragment's view exists or after it is destroyed.
        fragment.view!!.findViewById<Banner>(R.id.banner)
            .setImageLoader(BannerGlideImageLoader())
            .setImages(images).setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    // linkTo is parsed as a number. Codes other than 1, 2 and 4 do nothing, and a
                    // non-numeric value throws NumberFormatException.
                    when (list[position].linkTo.toInt()) {
                        1 -> {
                            fragment.activity?.startActivity<OpenVipActivity>()
                        }
                        2 -> {
                            // For code 2 the url field carries the course id, so a url of "15"
                            // opens course 15.
                            fragment.activity?.startActivity<CourseDetailsActivity>(
                                "id" to list[position].url.toInt()
                            )
                        }
                        4 -> {
                            // For code 4 the url is passed on unparsed as the document path,
                            // together with the advert's title.
                            fragment.activity?.startActivity<DocumentWebPreviewActivity>(
                                "path" to list[position].url,
                                "title" to list[position].title
                            )
                        }
                    }

                }
            })
            .isAutoPlay(true)
            .setDelayTime(3000)
            .start()
    }
}
