/*
 * Shows the logged-in user's avatar, their name and a QR code encoding their spreadUrl, and lets
 * the QR card be shared to WeChat or saved as an image. The QR bitmap is encoded on a background
 * thread and then set on the image view from the UI thread. The onEventMessage subscriber serves
 * the save and share items of PromoteCodeActivity's menu. Those events only reach it after
 * registerEvent has run.
 */
package com.valtabex.android.haotiku.ui.my.popularize

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.shape.ShapeConstraintLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadBitmapFromView
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.shareWxBitmap
import com.valtabex.android.common.viewSaveToImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import de.hdodenhof.circleimageview.CircleImageView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class QRCodeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes first so that menu events posted by the activity can reach
        // onEventMessage.
        registerEvent()
        wxInit()
        val headImage = App.loginEntity?.user?.headImage
        loadImage(headImage, requireView().findViewById<CircleImageView>(R.id.headImage))
        requireView().findViewById<TextView>(R.id.name).text = App.loginEntity?.user?.name
        doAsync {
            // Encoding runs off the main thread, and 500 is the pixel size passed to the encoder.
            val bitmap: Bitmap = QRCodeEncoder.syncEncodeQRCode(App.loginEntity?.user?.spreadUrl, 500)
            // Views may only be touched on the UI thread, so the image view is looked up and
            // loaded here.
            uiThread {
                val qrCode: ImageView = requireView().findViewById(R.id.qrCode)
                loadImage(bitmap, qrCode)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.wxShare).setOnClickListener {
            // At click time, the whole qrLayout card (avatar, name and code) is rendered into a
            // bitmap and sent to a chat session. The next button sends the same card to the
            // timeline instead.
            shareWxBitmap(iwxapi, requireView().findViewById<ShapeConstraintLayout>(R.id.qrLayout).loadBitmapFromView(), SendMessageToWX.Req.WXSceneSession)
        }
        requireView().findViewById<FrameLayout>(R.id.wxCircleShare).setOnClickListener {
            shareWxBitmap(iwxapi, requireView().findViewById<ShapeConstraintLayout>(R.id.qrLayout).loadBitmapFromView(), SendMessageToWX.Req.WXSceneTimeline)
        }
    }


    /**
     * Runs on the main thread because the handler reads views through requireView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            // Shares coming from the activity menu always go to a chat session, never to the
            // timeline.
            EventMessage.EventState.QRCODE_SHARE -> {
                shareWxBitmap(
                    iwxapi,
                    requireView().findViewById<ShapeConstraintLayout>(R.id.qrLayout).loadBitmapFromView(),
                    SendMessageToWX.Req.WXSceneSession
                )
            }
            EventMessage.EventState.QRCODE_SAVE -> {
                // Saves the same qrLayout card as an image under the given title. Any other event
                // state is ignored.
                viewSaveToImage("好题库二维码", requireView().findViewById<ShapeConstraintLayout>(R.id.qrLayout))
            }
            else -> {}
        }
    }

}
