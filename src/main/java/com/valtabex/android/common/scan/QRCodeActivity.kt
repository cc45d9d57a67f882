/*
 * Scans a QR code with the layout's ZXingView and returns the decoded text to the caller. onCreate
 * sets the activity as delegate, starts spotting and ties the switch to the flashlight. onStart
 * and onStop open and close the camera, and onDestroy releases the view. A successful scan returns
 * RESULT_OK and finishes, while a camera error shows a toast and finishes.
 */
package com.valtabex.android.common.scan

import android.app.Activity
import android.os.Bundle
import android.widget.Switch
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.valtabex.android.common.R
import com.valtabex.android.common.base.BaseActionBarActivity
import org.jetbrains.anko.toast

class QRCodeActivity : BaseActionBarActivity(), QRCodeView.Delegate {

    companion object {
        /**
         * Public getters with private setters let code outside this class read the request code 3
         * and the key "code" but not change them.
         */
        var QRCODE_REQUEST = 3
            private set
        var QRCODE_CODE = "code"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qr_code)

        setActionBarTitle("二维码扫描")

        findViewById<ZXingView>(R.id.qr_code_view).setDelegate(this)

        findViewById<ZXingView>(R.id.qr_code_view).startSpot()

        findViewById<Switch>(R.id.flashlight).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<ZXingView>(R.id.qr_code_view).openFlashlight()
            } else {
                findViewById<ZXingView>(R.id.qr_code_view).closeFlashlight()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.qr_code_view).startCamera()
        findViewById<ZXingView>(R.id.qr_code_view).showScanRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.qr_code_view).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.qr_code_view).onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        loge("扫码获得  -----> $result")
        findViewById<ZXingView>(R.id.qr_code_view).startSpot()
        // putExtra returns the launching intent itself, so any extras it carried go back along
        // with the scanned text.
        setResult(Activity.RESULT_OK, intent.putExtra(QRCODE_CODE, result));
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * No result is set here, so the caller receives Android's default RESULT_CANCELED.
     */
    override fun onScanQRCodeOpenCameraError() {
        toast("打开相机出错")
        finish()
    }
}
