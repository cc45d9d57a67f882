/*
 * Shows the user's answering statistics and an optional ad card on the test record screen. On
 * create it sets the layout, makes the back area call onBackPressed, then asks the view model for
 * statistics. The view model's callback fills five text views once the request returns. The ad
 * card shows an image from the shared App advertise data or is hidden.
 */
package com.valtabex.android.haotiku.ui.test.record

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R

class TestRecordActivity : BaseActivity() {

    /**
     * Built on first use straight from the factory, so it is a new instance that is not kept in
     * this activity's ViewModelStore.
     */
    private val viewModel: TestRecordViewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
            .create(TestRecordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_record)

        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener { onBackPressed() }

        // Until this callback runs, the five views keep whatever the layout gives them.
        viewModel.getQuestionStatictics {
            findViewById<TextView>(R.id.accurate).text = "${it.accurate}%"
            findViewById<TextView>(R.id.answerNum).text = it.answerNum.toString()
            // Remaining is total minus answered: 120 questions with 45 answered shows 75.
            findViewById<TextView>(R.id.remainNum).text = (it.questionNum - it.answerNum).toString()
            findViewById<TextView>(R.id.correctNum).text = it.correctNum.toString()
            findViewById<TextView>(R.id.incorrectNum).text = it.incorrectNum.toString()
        }

        // Only the first a5 entry is shown. Without advertise data or an a5 entry the ad card is
        // removed from the layout.
        if (App.advertise != null && !App.advertise!!.a5.isNullOrEmpty()) {
            val advertise = App.advertise!!.a5!![0]
            loadImage(advertise.image, findViewById<ImageView>(R.id.adImage))
        } else {
            findViewById<CardView>(R.id.adView).visibility = View.GONE
        }

    }


}
