/*
 * On a tap at least 500 ms after the last recorded click, shows a bottom dialog of share targets
 * for an invite link built from the logged-in user's id. The WeChat chat and moments buttons go to
 * separate listener objects that receive the fragment's iwxapi. The QQ and Qzone buttons fill a
 * QQShare bundle inline, start the share through a Tencent instance and close the dialog. Cancel
 * only dismisses it. Every target uses the same title, summary, image and link.
 */
package com.valtabex.android.haotiku.ui.my

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.common.R
import com.valtabex.android.haotiku.App
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class ShareClickListener(private val lastClick: Ref.LongRef, private val fragment: MyFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        //防止连点
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) {
            return
        }

        // The fragment holds the WeChat API object, and both WeChat listeners get it along with
        // the same four share strings.
        val iwxapi = fragment.iwxapi
        val title = "答题能赚钱，知识可提现"
        val description = "专注教师考试，精选海量题库，注册新用户，惊喜等着您"
        val imgUrl = "https://cdn.quizapp.example/216x216.png"
        // A null user id is interpolated as the text "null" in spreadId. The dialog below sits at
        // the bottom, animates through BottomSheetAnimatorCreator and wires each button by its
        // view id.
        val url = "https://api.quizapp.example/h5/appShare.html?spreadId=${App.loginEntity?.user?.id}"
        //弹出dialog
        AnyLayer.dialog(fragment.activity)
            .contentView(R.layout.dialog_share_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(BottomSheetAnimatorCreator())
            .onClick(WxSessionShareClickListener(fragment, iwxapi, title, description, imgUrl, url), R.id.wxShare)
            .onClick(
                WxTimelineShareClickListener(fragment, iwxapi, title, description, imgUrl, url),
                R.id.wxCircleShare
            )
            .onClick(object : Layer.OnClickListener {
                // Fills the QQ share bundle and starts the share, then dismisses the layer; the
                // result only shows up later as a toast.
                override fun onClick(layer: Layer?, view: View?) {
                    //分享qq
                    val params: Bundle = Bundle()
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "好题库")
                    // A new Tencent instance is created on every tap, using the app id from
                    // Constant.
                    var tencent = Tencent.createInstance(Constant.QQ_APP_ID, fragment.activity)
                    tencent.shareToQQ(fragment.activity, params, object : IUiListener {
                        // These callbacks reach fragment.activity through ?., so no toast appears
                        // once the fragment has lost its activity.
                        override fun onComplete(response: Any?) {
                            fragment.activity?.toast("QQ分享成功")

                        }

                        override fun onCancel() {
                            fragment.activity?.toast("QQ分享取消")

                        }

                        override fun onError(error: UiError?) {
                            fragment.activity?.toast("QQ分享失败")

                        }
                    })
                    // Dismissal does not wait for a callback, so the dialog closes whether the
                    // share later succeeds, is cancelled or fails.
                    layer?.dismiss()
                }
            }, R.id.qqShare)
            .onClick(object : Layer.OnClickListener {
                // Repeats the QQ flow, toast texts included; the Qzone flag below makes the share
                // open Qzone automatically.
                override fun onClick(layer: Layer?, view: View?) {
                    //分享qzone
                    val params: Bundle = Bundle()
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "好题库")
                    // This Qzone flag is the only difference from the QQ button's parameters.
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
                    var tencent = Tencent.createInstance(Constant.QQ_APP_ID, fragment.activity)
                    tencent.shareToQQ(fragment.activity, params, object : IUiListener {
                        override fun onComplete(response: Any?) {
                            fragment.activity?.toast("QQ分享成功")

                        }

                        override fun onCancel() {
                            fragment.activity?.toast("QQ分享取消")

                        }

                        override fun onError(error: UiError?) {
                            fragment.activity?.toast("QQ分享失败")

                        }
                    })
                    layer?.dismiss()
                }
            }, R.id.qzoneShare)
            .onClickToDismiss(intArrayOf(R.id.cancel))
            .show()
    }
}
