/*
 * Handles the share entry with the same 500 ms debounce as the back and settings listeners. It
 * closes the current layer, builds a share link from the logged-in user's id and the current
 * question's id, and opens a bottom sheet. Each of the sheet's four share buttons sends the same
 * title, summary, image and link through a different channel, then dismisses the sheet; the cancel
 * button only dismisses it. Results of the two Tencent SDK shares are reported to the user as
 * toasts.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.common.R
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.haotiku.App
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * 分享对话框
 */
class ShareDialogClickListener(
        private val lastClick: Ref.LongRef,
        private val outer: TopMenuVisibleListener,
        private val layer: Layer
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val curClick = System.currentTimeMillis()
        val between = curClick - lastClick.element
        // This is stored before the check, so an ignored tap still pushes the window forward.
        lastClick.element = System.currentTimeMillis()
        if (between < 500) {
            return
        }
        // Closes the layer this listener was built with, not the share sheet created below.
        layer.dismiss()
        val activity = outer.outer.activity
        // The current question's title becomes the share summary.
        val title = Question.dataBeans[Question.curPosition2].title.toString()
        // If loginEntity or its user is null, the ?. chain yields null, and concatenation inserts
        // the literal text null as the spreadId.
        val shareUrl = "https://api.question-bank.example/h5/questionShare.html?spreadId=" + App.loginEntity?.user?.id + "&id=" + Question.dataBeans[Question.curPosition2].id

        val iwxapi = activity.iwxapi

        AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_share_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator? {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator? {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onClick(Layer.OnClickListener { layer, _ ->
                    shareWxMessage(activity, iwxapi, "这道题，你会做么", title, "https://assets.question-bank.example/216x216.png", shareUrl, 0)
                    // Here layer is the lambda's own parameter, the share sheet, which shadows the
                    // listener's field. This button and the next differ only in shareWxMessage's
                    // last argument, 0 versus 1.
                    layer.dismiss()
                }, R.id.wxShare)
                .onClick(Layer.OnClickListener { layer, _ ->
                    shareWxMessage(activity, iwxapi, "这道题，你会做么", title, "https://assets.question-bank.example/216x216.png", shareUrl, 1)
                    layer.dismiss()
                }, R.id.wxCircleShare)
                .onClick(Layer.OnClickListener { layer, _ ->
                    val bundle = Bundle()
                    // Uses the same title, link, summary and image as the other buttons.
                    bundle.putString("title", "这道题，你会做么")
                    bundle.putString("targetUrl", shareUrl)
                    bundle.putString("summary", title)
                    bundle.putString("imageUrl", "https://assets.question-bank.example/216x216.png")
                    bundle.putString("appName", "好题库")

                    // A new Tencent instance is created on each tap. The callback only shows a
                    // toast for success, cancel or error, and the sheet is dismissed without
                    // waiting for it.
                    Tencent.createInstance(Constant.QQ_APP_ID, activity).shareToQQ(activity, bundle, object : IUiListener {
                        override fun onComplete(response: Any?) {
                            activity.toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            activity.toast("QQ分享取消")
                        }

                        override fun onError(error: UiError) {
                            activity.toast("QQ分享失败")
                        }
                    })
                    layer.dismiss()
                }, R.id.qqShare)
                .onClick(Layer.OnClickListener { layer, _ ->
                    val bundle = Bundle()
                    // This bundle is identical to the one above except for the extra cflag set
                    // below.
                    bundle.putString("title", "这道题，你会做么")
                    bundle.putString("targetUrl", shareUrl)
                    bundle.putString("summary", title)
                    bundle.putString("imageUrl", "https://assets.question-bank.example/216x216.png")
                    bundle.putString("appName", "好题库")
                    //分享到QQ空间
                    bundle.putInt("cflag", 1)

                    Tencent.createInstance(Constant.QQ_APP_ID, activity).shareToQQ(activity, bundle, object : IUiListener {
                        override fun onComplete(response: Any?) {
                            activity.toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            activity.toast("QQ分享取消")
                        }

                        override fun onError(error: UiError) {
                            activity.toast("QQ分享失败")
                        }
                    })
                    layer.dismiss()
                }, R.id.qzoneShare)
                .onClickToDismiss(R.id.cancel)
                .show()
    }
}
