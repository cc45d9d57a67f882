/*
 * Collects a cooperation request (contact name, phone and remark) and sends it through the shared
 * API client. A text watcher keeps a counter under the remark field in step with its length. The
 * submit button checks that name and phone are not blank, reads all three fields, then launches
 * the call in the view model's scope with the requestFailed handler.
 */
package com.valtabex.android.haotiku.ui.my.setting.advertise

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.my.setting.feedbacks.FeedBackViewModel

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

import org.jetbrains.anko.toast

class AdvertisingCooperationActivity : BaseActivity() {
    /**
     * Built lazily on first access straight from NewInstanceFactory, not through a provider bound
     * to this activity; only its viewModelScope is used here.
     */
    internal val viewModel: FeedBackViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(FeedBackViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advertising_cooperation)
        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.edt_remark).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Whitespace-only text shows 0 even though characters are present; a length of exactly
            // 500 shows the cap and a toast; any other length, such as 37, shows 37/500.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNullOrBlank()){
                    findViewById<TextView>(R.id.tv_text_num).text = "0/500字"
                }else{
                    if (s.toString().length==500){
                        findViewById<TextView>(R.id.tv_text_num).text = "500/500字"
                        toast("最多输入500个字")
                    }else{
                        findViewById<TextView>(R.id.tv_text_num).text = "${s.toString().length}/500字"
                    }
                }

            }
        })
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The remark is not checked, so an empty remark can still be submitted.
            if (findViewById<EditText>(R.id.edt_contact_name).text.isNullOrBlank()){
                toast("请输入联系人")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.edt_contact_phone).text.isNullOrBlank()){
                toast("请输入联系人电话")
                return@setOnClickListener
            }
            val content = findViewById<EditText>(R.id.edt_remark).text.toString()
            val mobile = findViewById<EditText>(R.id.edt_contact_phone).text.toString()
            val name = findViewById<EditText>(R.id.edt_contact_name).text.toString()
            // Submit the cooperation request, then confirm and close once it returns
            viewModel.viewModelScope.launch(requestFailed) {
                // If this call throws, the coroutine stops here and requestFailed receives the
                // exception, so the toast and finish() are skipped and the screen stays open.
                ApiServiceClient.apiService.cooperationApply(content, mobile, name)
                toast("合作信息已提交，平台会及时与您取得联系，请保持您的电话通畅！")
                finish()
            }
        }
    }
}
