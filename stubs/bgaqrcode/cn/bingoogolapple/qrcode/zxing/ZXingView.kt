// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing): camera scanning is a device, see QRCodeView.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    QRCodeView(context, attrs, defStyleAttr)
