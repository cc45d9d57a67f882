/*
 * Fills a coin dialog for buying an asked question: it writes the cost and the balance texts and
 * turns the pay button into a buy action. The buy request runs in the fragment's view model scope,
 * with requestFailed as its error handler. On success it opens the response screen, posts two
 * events, closes the dialog a second later and reloads the fragment's ask list.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.widget.TextView

import androidx.lifecycle.viewModelScope

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.ui.test.answer.ResponseActivity
import com.tuyenmonkey.textdecorator.TextDecorator

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import per.goweii.anylayer.Layer

class BuyAskPurchaseBinder(private val fragment: QuestionFragment, private val item: QuestionAskEntity) : Layer.DataBinder {
    override fun bindData(layer: Layer) {
        val costTV = layer.getView<TextView>(R.id.costText)
        val balanceTV = layer.getView<TextView>(R.id.balanceText)
        val purchaseTV = layer.getView<ShapeTextView>(R.id.pay)
        purchaseTV.text = "购买"
        purchaseTV.setOnClickListener {
            val id = item.id
            fragment.viewModel.viewModelScope.launch(requestFailed) {
                val result = ApiServiceClient.apiService.buyQuestionAsk(id)
                // result.data is read as a success flag. A false value shows a failure toast and
                // leaves the dialog open.
                if (result.data) {
                    fragment.activity?.toast("购买成功")
                    fragment.activity?.startActivity<ResponseActivity>("id" to item.id,"isBuy" to true)
                    // ASK_ANSWER and INFO_REFRESH are posted after a successful buy, so listeners
                    // elsewhere can reload.
                    postEvent(EventMessage.EventState.ASK_ANSWER, "")
                    postEvent(EventMessage.EventState.INFO_REFRESH, "")
                    // The dismiss is posted on the button with a 1000 ms delay instead of running
                    // at once.
                    purchaseTV.postDelayed({
                        layer.dismiss()
                    }, 1000)
                    fragment.getQuestionAsk()
                } else {
                    fragment.activity?.toast("购买失败")
                }
            }
        }

        /*购买所需学习币显示*/
        TextDecorator.decorate(costTV, "本问答需花费${item.coin}学习币，确定购买吗?")
                .setTextColor(R.color.learn_coin, "${item.coin}学习币")
                .build()
        // App.loginEntity is force-unwrapped here and on the next line, so binding throws if it is
        // null.
        TextDecorator.decorate(balanceTV, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                .build()
    }
}
