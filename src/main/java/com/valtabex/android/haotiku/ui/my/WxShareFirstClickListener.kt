package com.valtabex.android.haotiku.ui.my

import android.view.View
import androidx.fragment.app.Fragment
import com.valtabex.android.common.shareWxMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import per.goweii.anylayer.Layer

/**
 * Shares the given page, then closes the layer.
 */
class WxShareFirstClickListener(
    private val fragment: Fragment,
    private val iwxapi: IWXAPI,
    private val title: String,
    private val description: String,
    private val imgUrl: String,
    private val webpageUrl: String
) : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // Passes 0 as the last argument; the second share listener differs only by passing 1.
        fragment.shareWxMessage(
            iwxapi, title, description, imgUrl,
            webpageUrl, 0
        )
        // Dismisses after the share call returns.
        layer.dismiss()
    }
}
