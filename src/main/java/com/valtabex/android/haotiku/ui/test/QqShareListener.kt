/*
 * The IUiListener that QqShareClickListener gives to shareToQQ. Each of its three callbacks
 * (complete, cancel and error) shows its own fixed toast in the fragment's activity.
 */
package com.valtabex.android.haotiku.ui.test

import androidx.fragment.app.Fragment
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.jetbrains.anko.toast

class QqShareListener(
    private val fragment: Fragment
) : IUiListener {
    /**
     * Each callback toasts via activity?., so results arriving after the fragment detaches show
     * nothing.
     */
    override fun onComplete(response: Any?) {
        fragment.activity?.toast("QQ分享成功")
    }

    override fun onCancel() {
        fragment.activity?.toast("QQ分享取消")
    }

    override fun onError(error: UiError?) {
        fragment.activity?.toast("QQ分享失败")
    }
}
