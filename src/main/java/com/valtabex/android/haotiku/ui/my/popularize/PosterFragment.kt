/*
 * Builds a shareable promotion poster from the logged-in user's data and lets the user save it as
 * an image. Once the view exists, it fills in the avatar, a fixed invitation line, a poster image
 * fetched through MyViewModel, and a QR code. The QR code is encoded on a background thread from
 * the spread URL. The save button hides itself, captures the container layout and shows itself
 * again from the capture callback.
 */
package com.valtabex.android.haotiku.ui.my.popularize

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.viewSaveToImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.my.MyViewModel
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PosterFragment : BaseFragment() {
    /**
     * Used only for getBill, whose result arrives through a callback.
     */
    private val viewModel: MyViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_poster, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val headImage = App.loginEntity?.user?.headImage
        loadImage(
            headImage,
            requireView().findViewById<CircleImageView>(R.id.headImage)
        )

        val hint = requireView().findViewById<TextView>(R.id.hint)

        // The text is fixed and does not come from the user's data.
        hint.text = "我已加入100天啦，\n邀您加入，一起学习，共同成长~"

        viewModel.getBill {
            loadImage(
                it,
                requireView().findViewById<ImageView>(R.id.image)
            )
        }


        // Generate the spread QR code off the main thread, then show it
        doAsync {
            val url = App.loginEntity?.user?.spreadUrl
            // 500 is the side length, in pixels, of the encoded bitmap.
            val qr = QRCodeEncoder.syncEncodeQRCode(url, 500)
            // uiThread hands the bitmap back to the main thread, where views may be touched.
            uiThread {
                loadImage(
                    qr,
                    requireView().findViewById<ImageView>(R.id.qrCode)
                )
            }
        }


        // Hide the save button while the poster is captured, then show it again
        requireView().findViewById<ShapeTextView>(R.id.save).setOnClickListener {

            requireView().findViewById<ShapeTextView>(R.id.save).visibility = View.GONE
            // The whole container layout is captured under the given title, and the trailing
            // lambda is the callback that brings the button back.
            viewSaveToImage(
                "好题库海报",
                requireView().findViewById<ConstraintLayout>(R.id.container)
            ){
                requireView().findViewById<ShapeTextView>(R.id.save).visibility = View.VISIBLE
            }

        }

    }

}
