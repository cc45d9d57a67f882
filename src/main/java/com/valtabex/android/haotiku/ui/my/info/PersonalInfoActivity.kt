/*
 * Shows the logged-in user's profile, read from the shared App.loginEntity user, and sends each
 * row tap to an editing screen, a city picker or an image picker. init() repaints every field from
 * that shared user on each resume and on an INFO_REFRESH event. City and head-image edits write
 * back into the same user object, so later repaints show them. A head-image change runs in order:
 * permission request, Matisse picker, onActivityResult, OSS upload, updateUserInfo, then an
 * INFO_REFRESH post.
 */
package com.valtabex.android.haotiku.ui.my.info

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.oss.OSSUploadType
import com.valtabex.android.common.oss.Oss
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.account.phone.BindPhoneActivity
import com.valtabex.android.haotiku.ui.account.phone.ForgetPasswordActivity
import com.lxj.matisse.Matisse
import com.lxj.matisse.MimeType
import com.lxj.matisse.engine.impl.PicassoEngine
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity
import kotlinx.android.synthetic.main.activity_personal_info.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PersonalInfoActivity: BaseActionBarActivity() {

    /**
     * A plain new instance from NewInstanceFactory, not kept in the activity's ViewModelStore; it
     * is used only for its viewModelScope to run the network calls.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(InfoViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the theme is in place when the layout is inflated and the
        // city picker is shown.
        setTheme(R.style.DefaultCityPickerTheme)
        setContentView(R.layout.activity_personal_info)
        setActionBarTitle("个人信息")
        registerEvent()

        // Each click listener ignores clicks that come within 500 ms of the previous one
        var lastClickName = 0L
        nameLayout.setOnClickListener {
            // The timestamp is updated even on an ignored tap, so taps at 1000, 1300 and 1600 ms
            // open the screen only once. The first tap always passes because the stored time
            // starts at 0.
            val interval = System.currentTimeMillis() - lastClickName
            lastClickName = System.currentTimeMillis()
            if (interval < 500){
                return@setOnClickListener
            }
            startActivity<SetNameActivity>()
        }

        var lastClickMobile = 0L
        mobileLayout.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickMobile
            lastClickMobile = System.currentTimeMillis()
            if (interval < 500){
                return@setOnClickListener
            }
            startActivity<BindPhoneActivity>("isChangePhone" to true)
        }

        var lastClickPassword = 0L
        passwordLayout.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickPassword
            lastClickPassword = System.currentTimeMillis()
            if (interval < 500){
                return@setOnClickListener
            }
            startActivity<ForgetPasswordActivity>("isSetPassword" to true)
        }

        var lastClickArea = 0L
        areaLayout.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickArea
            lastClickArea = System.currentTimeMillis()
            if (interval < 500){
                return@setOnClickListener
            }

            // The located city is fixed rather than taken from a location lookup, and onLocate
            // does nothing.
            CityPicker.from(this)
                .enableAnimation(true)
                .setLocatedCity(LocatedCity("青岛市","山东省","0532"))
                .setHotCities(App.hotCities)
                .setOnPickListener(object : OnPickListener{
                    override fun onPick(position: Int, data: City) {
                        val areaName = data.name
                        // The city is cached and written into App and the screen at once, without
                        // waiting for the server. The save runs in the background, and its message
                        // is toasted whenever it returns.
                        localCache(this@PersonalInfoActivity, "test_area", areaName)
                        // Failures in this coroutine go to the requestFailed context element
                        // instead of the toast.
                        viewModel.viewModelScope.launch(requestFailed) {
                            val result = ApiServiceClient.apiService.saveUserCity(areaName)
                            toast(result.message)
                        }
                        App.TEST_AREA_NAME = areaName
                        App.loginEntity?.user?.cityName = areaName
                        cityName.text = areaName
                    }

                    override fun onCancel() {}

                    override fun onLocate() {}

                })
                .show()
        }

        var lastClickHeadImage = 0L
        headImageLayout.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickHeadImage
            lastClickHeadImage = System.currentTimeMillis()
            if (interval < 500){
                return@setOnClickListener
            }
            // With RxPermissions, the boolean is true only if all three permissions are granted;
            // otherwise nothing happens.
            val disposable = mRxPermissions
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe {
                    if (it) {
                        Matisse.from(this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                            .maxSelectable(9)
                            .capture(true)
                            .imageEngine(PicassoEngine())
                            .theme(R.style.Matisse_Dracula)
                            .forResult(Constant.IMAGE_REQUEST_CODE)
                    }
                }
            addDisposable(disposable)

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            // INFO_REFRESH repaints the fields. This activity posts that event itself after a
            // head-image upload; other states are ignored.
            EventMessage.EventState.INFO_REFRESH -> {
                init()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Repainting on every resume brings back any change made to App.loginEntity while another
        // screen was on top.
        init()
    }

    private fun init(){
        val user = App.loginEntity?.user
        if (user != null) {
            user.headImage.loadImage(headImage)
            // Masks the middle digits, so 13812345678 shows as 138****5678. The mobile string must
            // be at least 11 characters or substring throws.
            mobile.text = "${user.mobile.substring(0,3)}****${user.mobile.substring(7,11)}"
            name.text = user.name

            cityName.text = user.cityName

            // The row label depends on whether a password already exists.
            passwordText.text = if (user.passwordSet) "修改密码" else "去设置"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing result data leaves the screen unchanged.
        if (data == null || resultCode != RESULT_OK) return
        if (requestCode == Constant.IMAGE_REQUEST_CODE) {
            val result = Matisse.obtainSelectPathResult(data)
            val thumbnail = Matisse.obtainCaptureImageResult(data)
            // A picked image takes precedence over a captured one
            val realUrl = if (result != null && result.isNotEmpty()) {
                result[0]
            }else{
                thumbnail
            }
            val oss = Oss()
            // The callback's value is both sent to updateUserInfo and stored as the new headImage.
            // The null second argument leaves the other field out of the request.
            oss.upload(realUrl, OSSUploadType.IMAGE){
                viewModel.viewModelScope.launch(requestFailed) {
                    val result = ApiServiceClient.apiService.updateUserInfo(it, null)
                    loading(false)
                    // Only code 1000 updates the shared user and posts INFO_REFRESH. The server
                    // message is toasted either way, and loading is turned off first in both
                    // cases.
                    if (result.code == 1000){
                        App.loginEntity?.user?.headImage = it
                        it.loadImage(headImage)
                        postEvent(EventMessage.EventState.INFO_REFRESH, "")
                    }
                    toast(result.message)
                }
            }
        }
    }
}
