/*
 * Shows a remote image whose address comes from the "url" intent extra and, when the save button
 * is tapped, downloads that same address to local storage with RxDownload4, reporting the saved
 * file path or a failure in a toast.
 */
package com.valtabex.android.haotiku.ui.my.creditcard

import android.os.Bundle
import android.widget.ImageView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImageFitCenter
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.toast
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file

class CreditCardActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card)
        setActionBarTitle("高端信用卡")
        val url = intent.getStringExtra("url")

        loadImageFitCenter(url, findViewById<ImageView>(R.id.image))
        findViewById<ShapeTextView>(R.id.save).setOnClickListener {
            // The extra is read again at click time. Download results are moved to the main thread
            // before the toast and the loading indicator are touched, because both are UI calls.
            val url = intent.getStringExtra("url")
            download(url).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {

                    },
                    onComplete = {
                        toast("保存本地成功" + file(url))
                        loading(this, false)

                    },
                    onError = {
                        toast("保存本地失败")
                        loading(this, false)
                    }
                )
        }
    }
}
