// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core): no camera here, so starting it reports an open-camera error.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null
    private var cameraRequested = false
    private var showRect = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.GREEN }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.BLACK)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
        if (cameraRequested) return
        cameraRequested = true
        post { if (cameraRequested) delegate?.onScanQRCodeOpenCameraError() }
    }

    fun stopCamera() {
        cameraRequested = false
    }

    /**
     * BGAQRCode's QRCodeView decodes preview frames here and calls onScanQRCodeSuccess, but this
     * stub never decodes, so that callback never comes.
     */
    fun startSpot() {
        startCamera()
    }

    fun showScanRect() {
        showRect = true
        invalidate()
    }

    /**
     * The library switches the camera flash on and off, while both flashlight calls do nothing
     * here.
     */
    fun openFlashlight() {}

    fun closeFlashlight() {}

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showRect) return
        val side = minOf(width, height) * 0.65f
        val l = (width - side) / 2f
        val t = (height - side) / 2f
        paint.strokeWidth = resources.displayMetrics.density * 2f
        canvas.drawRect(l, t, l + side, t + side, paint)
    }
}
