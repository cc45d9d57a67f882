/*
 * A click listener for a share layer. Any view it is set on shares the title, description, image
 * and page given at construction to the WeChat timeline, using the fragment's shareWxMessage with
 * the SDK's WXSceneTimeline scene. It then dismisses the layer that was clicked.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import androidx.fragment.app.Fragment
import com.valtabex.android.common.shareWxMessage
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import per.goweii.anylayer.Layer

/**
 * Shares the given page, then closes the layer.
 */
class WxTimelineShareClickListener(
    private val fragment: Fragment,
    private val iwxapi: IWXAPI,
    private val title: String,
    private val description: String,
    private val imgUrl: String,
    private val webpageUrl: String
) : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // Shares to the timeline; WxSessionShareClickListener differs only by sharing to a chat.
        fragment.shareWxMessage(
            iwxapi, title, description,
            imgUrl, webpageUrl, SendMessageToWX.Req.WXSceneTimeline
        )
        // Dismisses after the share call returns.
        layer.dismiss()
    }
}
