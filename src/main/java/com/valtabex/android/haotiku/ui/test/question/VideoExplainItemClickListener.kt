/*
 * Decides what a tap on a video explanation does. A free or already bought video starts at once,
 * with the hint, buy tag and play button hidden. A paid, unbought video opens a coin dialog
 * instead. When the balance is below the cost, the dialog offers a recharge that opens the coin
 * screen; otherwise it offers a purchase through the view model. After a successful purchase the
 * overlays are hidden, playback starts, and the matching entry in the fragment's video list is
 * marked bought before the adapter refreshes.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.allen.library.shape.ShapeButton
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.video.videoplayer.SampleCoverVideo
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuyenmonkey.textdecorator.TextDecorator

import org.jetbrains.anko.toast

import per.goweii.anylayer.AnyLayer

/**
 * Holds the row's views so the click can change them directly, without waiting for a rebind.
 */
class VideoExplainItemClickListener(private val adapter: QuestionFragment.VideoExplainVideoAdapter, private val item: QuestionVideoEntity, private val hintLayout: RelativeLayout, private val buyTag: ShapeButton, private val playBtn: ImageView, private val videoPlayer: SampleCoverVideo, private val helper: BaseViewHolder) : OnClickListener {
    override fun onClick(view: View) {
        // A coin value of exactly 0.0 counts as free even when isBuy is false.
        if (!item.isBuy && item.coin != 0.0) {
            // For example, a balance of 5 against a cost of 8 shows the recharge variant. A
            // balance of 8 against a cost of 8 is not less, so the purchase variant shows.
            if (App.loginEntity!!.user.coin < (item.coin)) {
                // Both variants use one layout and differ only in text and in what the pay button
                // does. The close view dismisses either one.
                AnyLayer.dialog(adapter.fragment.activity)
                        .contentView(R.layout.dialog_learn_coin_hint_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER)
                        .bindData { layer ->
                            val costTV = layer.getView<TextView>(R.id.costText)
                            val balanceTV = layer.getView<TextView>(R.id.balanceText)
                            /*购买所需学习币显示*/
                            TextDecorator.decorate(costTV, "本视频需花费${item.coin}学习币，您当前学习币小于所需学习币")
                                    .setTextColor(R.color.learn_coin, "${item.coin}学习币")
                                    .build()
                            // The balance shown is read from App.loginEntity when the dialog
                            // binds, so App.loginEntity must be non-null.
                            TextDecorator.decorate(balanceTV, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                    .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                                    .build()
                            val rechargeTV = layer.getView<ShapeTextView>(R.id.pay)
                            rechargeTV.text = "充值"
                            // The dismiss is posted 1000 ms later on the button, after the coin
                            // screen has been started.
                            rechargeTV.setOnClickListener {
                                adapter.fragment.startActivity(MyCoinActivity::class.java)
                                it.postDelayed({
                                    layer.dismiss()
                                }, 1000)
                            }
                        }
                        .onClickToDismiss(R.id.close)
                        .show()
            } else {
                AnyLayer.dialog(adapter.fragment.activity)
                        .contentView(R.layout.dialog_learn_coin_hint_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER)
                        .bindData { layer ->
                            val costTV = layer.getView<TextView>(R.id.costText)
                            val balanceTV = layer.getView<TextView>(R.id.balanceText)
                            val purchaseTV = layer.getView<ShapeTextView>(R.id.pay)
                            purchaseTV.text = "购买"
                            purchaseTV.setOnClickListener {
                                // The purchase sends the video id and the current question id. The
                                // callback receives a success flag.
                                adapter.fragment.viewModel.buyVideo(item.id, adapter.fragment.subDataBean.id) {
                                    if (it) {
                                        // The fragment must still be attached when the reply
                                        // arrives, because activity is force-unwrapped on both
                                        // branches.
                                        adapter.fragment.activity!!.toast("购买成功")
                                        hintLayout.isVisible = false
                                        buyTag.isVisible = false
                                        videoPlayer.startPlayLogic()
                                        // adapterPosition indexes questionVideoList, so the list
                                        // must line up with the adapter's rows. Setting the flag
                                        // on the list entry keeps the bought state across rebinds.
                                        adapter.fragment.questionVideoList[helper.adapterPosition].isBuy = true
                                        // Every row is rebound from the updated list.
                                        adapter.notifyDataSetChanged()
                                        purchaseTV.postDelayed({
                                            layer.dismiss()
                                        }, 1000)
                                    } else {
                                        adapter.fragment.activity!!.toast("购买失败")
                                    }
                                }
                            }

                            /*购买所需学习币显示*/
                            TextDecorator.decorate(costTV, "本视频需花费${item.coin}学习币，确定购买吗?")
                                    .setTextColor(R.color.learn_coin, "${item.coin}学习币")
                                    .build()
                            TextDecorator.decorate(balanceTV, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                    .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                                    .build()
                        }
                        .onClickToDismiss(R.id.close)
                        .show()
            }
        } else {
            // Free or owned videos skip the dialog. Only this path hides playBtn directly; the
            // purchase path leaves it untouched.
            hintLayout.isVisible = false
            buyTag.isVisible = false
            playBtn.isVisible = false
            videoPlayer.startPlayLogic()
        }
    }
}
