/*
 * Builds the system settings screen and gives each row its action. Local sign-out clears the login
 * flag, the token and the cached token, then opens the login screen. Account deletion asks for
 * confirmation in a dialog, sends the delete request and, on success, resets the same login state,
 * posts a LOGOUT event and opens the main screen. The cache size is read once when the screen is
 * created and blanked after a clean.
 */
package com.valtabex.android.haotiku.ui.my.setting

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.DataCleanManagerUtils
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.my.setting.abouts.AboutUsActivity
import com.valtabex.android.haotiku.ui.my.setting.advertise.AdvertisingCooperationActivity
import com.valtabex.android.haotiku.ui.my.setting.devices.DeviceViewModel
import com.valtabex.android.haotiku.ui.my.setting.devices.DevicesActivity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class SystemSettingsActivity : BaseActionBarActivity() {
    /**
     * Only its viewModelScope is used, to launch the account deletion request from the dialog.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(DeviceViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_settings)
        setActionBarTitle("系统设置")
        findViewById<TextView>(R.id.exit_login).setOnClickListener {
            // finish() only marks this screen to close, so the lines after it still run, and going
            // back from the login screen does not return here.
            finish()

            Constant.IS_LOGIN = false
            Constant.TOKEN = ""
            // Writes an empty value under TOKEN_KEY so the stored token matches the in-memory
            // reset on the line before.
            localCache(this, Constant.TOKEN_KEY, "")
            startActivity<LoginActivity>()
        }

        findViewById<TextView>(R.id.cacheSize).text = DataCleanManagerUtils.getTotalCacheSize(this)
        findViewById<ConstraintLayout>(R.id.cacheSizeLayout).setOnClickListener {
            loading(this, true, "正在清除中...")
            DataCleanManagerUtils.cleanAllCache(this)
            // The loading indicator stays up for at least 800 ms; the size label is then set to
            // empty rather than measured again.
            findViewById<ConstraintLayout>(R.id.cacheSizeLayout).postDelayed({
                loading(this, false)
                findViewById<TextView>(R.id.cacheSize).text = ""
            }, 800)
        }

        findViewById<ConstraintLayout>(R.id.devices).setOnClickListener {
            startActivity(DevicesActivity::class.java)
        }
        // The safe calls make the whole chain nullable, so a missing loginEntity or user shows the
        // text "null" here.
        findViewById<TextView>(R.id.deviceCount).text = App.loginEntity?.user?.deviceCount.toString()
        findViewById<ConstraintLayout>(R.id.about_us).setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        findViewById<ConstraintLayout>(R.id.advertising_layout).setOnClickListener {
            startActivity<AdvertisingCooperationActivity>()
        }
        // 注销账号
        findViewById<ConstraintLayout>(R.id.logout_account).setOnClickListener {
            logOutPrompt()
        }
        findViewById<ConstraintLayout>(R.id.user_protocol).setOnClickListener {
            // WebActivity takes a "content" and a "title" extra; the pairs can come in any order,
            // as the help center row shows.
            startActivity<WebActivity>("content" to App.USER_AGREEMENT, "title" to "用户服务协议")
        }
        findViewById<ConstraintLayout>(R.id.privacy).setOnClickListener {
            startActivity<WebActivity>("content" to App.PRIVACY_AGREEMENT, "title" to "隐私政策")
        }
        findViewById<ConstraintLayout>(R.id.help_center).setOnClickListener {
            startActivity<WebActivity>("title" to "帮助中心", "content" to App.HELP)
        }
    }

    fun logOutPrompt() {
        // The dialog fades in from the bottom and is centered over a dimmed background; its
        // buttons get their listeners in onShow, once the layer's views can be looked up.
        AnyLayer.dialog(this)
            .contentView(R.layout.pop_logout_account)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    val shapeTextView = layer.getView<ShapeTextView>(R.id.stv_confirm)
                    val cancelView = layer.getView<TextView>(R.id.tv_cancel)
                    shapeTextView.setOnClickListener {
                        // The dialog closes before the request starts, so it does not stay open
                        // while the request runs.
                        layer.dismiss()
                        // The local sign-out steps run only when the server answers code 1000;
                        // a refusal leaves the account and the login as they are.
                        viewModel.viewModelScope.launch(requestFailed) {
                            ApiServiceClient.apiService.delUserAccount().takeIf { it.code == 1000 }?.let {
                                // Steps run in this order: the open screens are cleared, the login
                                // state is reset, the LOGOUT event is posted and the main screen
                                // is started.
                                clearAllActivity()
                                Constant.IS_LOGIN = false
                                Constant.TOKEN = ""
                                localCache(this@SystemSettingsActivity, Constant.TOKEN_KEY, "")
                                this@SystemSettingsActivity.postEvent(EventMessage.EventState.LOGOUT, "")
                                startActivity<MainActivity>()
                            }

                        }


                    }
                    cancelView.setOnClickListener {
                        // Cancel only closes the dialog and sends no request.
                        layer.dismiss()
                    }
                }

                // Nothing happens on dismiss, since each button closes the layer itself.
                override fun onDismiss(layer: Layer) {
                }
            })
            .show()
    }
}
