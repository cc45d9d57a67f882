/*
 * Shows a feedback form: each edit of the input refreshes a character counter, and the submit
 * button sends the text to the view model along with the OS tag "android" and this app's version
 * name. The view model is built directly by the factory on first use. A success toast and finish()
 * run only when the view model invokes its callback.
 */
package com.valtabex.android.haotiku.ui.my.setting.feedbacks

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_feed_back.*
import org.jetbrains.anko.toast

class FeedBackActivity: BaseActionBarActivity() {

    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(FeedBackViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        setActionBarTitle("意见反馈")
        submit.setOnClickListener {
            if (edt_input_content.text.isBlank()) {
                toast("请先输入您的意见反馈")
            } else {
                // The callback ignores the contents of the returned entity, so any result that
                // arrives counts as success. If the request throws, the callback is never reached
                // and the screen stays open.
                viewModel.userFeedback(edt_input_content.text.toString(), "android", packageManager.getPackageInfo(packageName, 0).versionName) {
                    toast("提交成功，感谢您的意见和反馈，平台会及时完善！")
                    finish()
                }
            }
        }

        edt_input_content.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts every character, spaces included, but blank text shows zero. For example,
                // "   " shows 0/500, while "ab " shows 3/500.
                if (s.toString().isNotBlank()) {
                    if(s.toString().length==500){
                        tv_content_num.text="500/500字"
                        toast("最多输入500个字")
                    }else{
                        tv_content_num.text="${s.toString().length}/500字"}
                } else {
                    tv_content_num.text="0/500字"
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
