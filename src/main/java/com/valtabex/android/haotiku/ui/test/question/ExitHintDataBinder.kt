/*
 * Fills the exit-prompt layer with caller-supplied texts and wires its two buttons. The first
 * button only closes the question screen. The second cancels pending subscriptions, closes the
 * screen and opens the report screen with the source ids, the shared answer data and the timer
 * text.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.widget.TextView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.haotiku.R
import org.jetbrains.anko.startActivity
import per.goweii.anylayer.Layer

/**
 * 退出提示窗绑定
 */
class ExitHintDataBinder(
        private val hintStr1: String,
        private val hintStr2: String,
        private val button1Text: String,
        private val button2Text: String,
        private val activity: QuestionActivity
) : Layer.DataBinder {

    override fun bindData(layer: Layer) {
        //显示不同的内容
        val hint1 = layer.getView<TextView>(R.id.hint1)
        hint1.text = hintStr1
        val hint2 = layer.getView<TextView>(R.id.hint2)
        hint2.text = hintStr2
        val button1 = layer.getView<ShapeTextView>(R.id.button1)
        button1.text = button1Text
        val button2 = layer.getView<ShapeTextView>(R.id.button2)
        button2.text = button2Text
        button1.setOnClickListener {
            activity.finish()
            layer.dismiss()
        }
        button2.setOnClickListener {
            //取消所有未完成的订阅
            activity.compositeDisposable.clear()
            activity.finish()
            // The view is read after finish() because finish only schedules teardown, so the timer
            // view still holds its text.
            val timer = activity.findViewById<TextView>(R.id.timer)
            // Missing source_id or source extras fall back to 0.
            activity.startActivity<QuestionReport2Activity>(
                    "id" to activity.intent.getIntExtra("source_id", 0)
                    ,"source" to activity.intent.getIntExtra("source", 0)
                    ,"data" to Question.dataBeans
                    ,"time" to timer.text.toString()
            )
            layer.dismiss()
        }

    }
}
