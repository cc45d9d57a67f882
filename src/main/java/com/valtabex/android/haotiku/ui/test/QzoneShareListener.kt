/*
 * The IUiListener that QzoneShareClickListener passes to shareToQQ. Each callback shows one fixed
 * toast naming the QQ space share, so the user sees whether it completed, was cancelled or failed.
 */
package com.valtabex.android.haotiku.ui.test

import androidx.fragment.app.Fragment
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.jetbrains.anko.toast

class QzoneShareListener(
    private val fragment: Fragment
) : IUiListener {
    /**
     * Toasts are skipped through activity?. if the fragment has detached before the QQ callback
     * arrives.
     */
    override fun onComplete(response: Any?) {
        fragment.activity?.toast("QQ空间分享成功")
    }

    override fun onCancel() {
        fragment.activity?.toast("QQ空间分享取消")
    }

    override fun onError(error: UiError?) {
        fragment.activity?.toast("QQ空间分享失败")
    }
}
