/*
 * Fills a coin dialog for the case where the balance is below an asked question's cost. The cost
 * and the balance texts are each coloured on their coin amount. The pay button becomes a recharge
 * action that opens the coin screen and closes the dialog a second later.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.widget.TextView

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.tuyenmonkey.textdecorator.TextDecorator

import per.goweii.anylayer.Layer

class BuyAskRechargeBinder(private val fragment: QuestionFragment, private val item: QuestionAskEntity) : Layer.DataBinder {
    override fun bindData(layer: Layer) {
        val costTV = layer.getView<TextView>(R.id.costText)
        val balanceTV = layer.getView<TextView>(R.id.balanceText)
        /*购买所需学习币显示*/
        TextDecorator.decorate(costTV, "查看本问答需花费${item.coin}学习币，您当前学习币小于所需学习币")
                .setTextColor(R.color.learn_coin, "${item.coin}学习币")
                .build()
        // App.loginEntity must be set, because the force unwrap throws otherwise.
        TextDecorator.decorate(balanceTV, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                .build()
        val rechargeTV = layer.getView<ShapeTextView>(R.id.pay)
        rechargeTV.text = "充值"
        rechargeTV.setOnClickListener {
            fragment.startActivity(MyCoinActivity::class.java)
            // The dismiss is posted on the clicked view with a 1000 ms delay, after the coin
            // screen has been started.
            it.postDelayed({
                layer.dismiss()
            }, 1000)
        }
    }
}
