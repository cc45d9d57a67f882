/*
 * Lets the user edit their nickname. The field is prefilled from the cached login entity, and the
 * confirm button sends the new name to the API. On success it updates the cache, posts an
 * info-refresh event and closes the screen. The request is launched directly in the view model's
 * scope rather than through its updateUserInfo method.
 */
package com.valtabex.android.haotiku.ui.my.info

import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class SetNameActivity : BaseActionBarActivity(){
    internal val viewModel: InfoViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(InfoViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_name)
        setActionBarTitle("修改昵称")
        findViewById<EditText>(R.id.name).setText(App.loginEntity?.user?.name)
        setConfirmButtonOnClickListener("保存", R.color.blue) {
            closeSoftKeyInput()
            // Blank or whitespace-only input is rejected with a toast. Otherwise the text is sent
            // exactly as typed, including any surrounding spaces.
            if(findViewById<EditText>(R.id.name).text.isNotBlank()){
                viewModel.viewModelScope.launch(requestFailed) {
                    val updateUserInfo = ApiServiceClient.apiService.updateUserInfo(null, findViewById<EditText>(R.id.name).text.toString())
                    // Only code 1000 counts as success here. Any other code leaves the cached name
                    // unchanged and keeps the screen open.
                    if(updateUserInfo.code==1000){
                        App.loginEntity?.user?.name = findViewById<EditText>(R.id.name).text.toString()
                        this@SetNameActivity.postEvent(EventMessage.EventState.INFO_REFRESH,"")
                        finish()
                    }
                    // The server message is toasted in both cases, after finish() when the update
                    // succeeds.
                    toast(updateUserInfo.message)
                }
            }else{
                toast("请填写昵称")
            }
        }
    }

}
