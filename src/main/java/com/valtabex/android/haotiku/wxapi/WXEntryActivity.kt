/*
 * Receives WeChat SDK callbacks for login, account binding and sharing, and turns each result into
 * navigation, toasts and events. onCreate registers the activity on EventBus and passes the
 * launching intent to the WeChat API, which then calls onResp; onNewIntent does the same for a
 * reused instance. For a successful login response, App.IS_WX_BIND decides whether the code goes
 * to the bind endpoint or to the view model's login call. The activity's own subscriber finishes
 * it when any WECHAT_LOGIN_OK or WECHAT_LOGIN_ERR event reaches it, and onDestroy unregisters it.
 */
package com.valtabex.android.haotiku.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.Constant
import com.valtabex.android.common.isEventRegistered
import com.valtabex.android.common.localCache
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.ui.account.phone.BindPhoneActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WeChatBindActivity
import com.valtabex.android.haotiku.ui.test.area.SelectTestAreaActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

  private lateinit var wxApi: IWXAPI
  /**
   * Obtained lazily, so only the login and bind paths create it; its viewModelScope is cancelled
   * when the ViewModel is cleared after this activity finishes.
   */
  private val viewModel: WxViewModel by lazy {
    ViewModelProviders.of(this).get(WxViewModel::class.java)
  }

  companion object {
    /**
     * The login branch casts resp to SendAuth.Resp, so a type equal to this value is treated as an
     * auth response.
     */
    private const val RETURN_MSG_TYPE_LOGIN = 1//!< 登录
    private const val RETURN_MSG_TYPE_SHARE = 2//!< 分享
  }

  /**
   * Branches on errCode first and then on type; an ERR_OK response whose type is neither login nor
   * share does nothing.
   */
  override fun onResp(resp: BaseResp) {
    val code: String
    when (resp.errCode) {
      BaseResp.ErrCode.ERR_OK -> when (resp.type) {
        RETURN_MSG_TYPE_LOGIN -> {
          //拿到了微信返回的code
          code = (resp as SendAuth.Resp).code
          if (App.IS_WX_BIND) {
            //如果是调起微信绑定
            viewModel.viewModelScope.launch(requestFailed) {
              //绑定接口
              val result = ApiServiceClient.apiService.bindWeixin(code)
              // Only result code 1000 opens WeChatBindActivity with the returned id; any other
              // code shows the server's message instead.
              if (result.code == 1000) {
                startActivity<WeChatBindActivity>(
                  "id" to result.data.id
                )
              } else {
                toast(result.message)
              }
              // Runs inside the coroutine, so the screen stays open until the bind request
              // returns; a failed request closes it below.
              finish()
            }.invokeOnCompletion { if (it != null) finish() }
          } else {
            //如果是调起的微信登录
            Constant.LOGIN_TIME = System.currentTimeMillis().toString()
            // LOGIN_TIME is assigned just before this call and passed with it, so the shared value
            // matches the one sent; the callback receives the login entity.
            viewModel.weChatLogin(code, App.MODEL, App.IMEI, Constant.LOGIN_TIME) {
              // A non-null mobile means the account already has a phone, so login completes here;
              // otherwise the user is sent to bind one, keyed by openId.
              if (it.user?.mobile != null) {
                val cityName = it.user?.cityName
                // A null cityName opens SelectTestAreaActivity, while a blank but non-null one
                // (for example "") leaves TEST_AREA_NAME unchanged and opens nothing.
                if (cityName != null) {
                  if (cityName.isNotBlank()) {
                    App.TEST_AREA_NAME = cityName
                  }
                } else {
                  startActivity<SelectTestAreaActivity>()
                }
                //登录
                Constant.IS_LOGIN = true
                // Token, login flag and App.loginEntity are all set before finish(), and the token
                // is also written to the local cache under TOKEN_KEY.
                Constant.TOKEN = it.token
                postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                App.loginEntity = it
                postEvent(EventMessage.EventState.WECHAT_LOGIN_OK, "")
                localCache(Constant.TOKEN_KEY, it.token)
                finish()
              } else {
                // finish() only schedules the close, so BindPhoneActivity can still be started
                // from this activity afterwards.
                finish()
                //去绑定手机
                startActivity<BindPhoneActivity>(
                  "openId" to it
                    .openId
                )
              }
            }
          }
        }
        RETURN_MSG_TYPE_SHARE -> {
          toast("\u5206\u4eab\u6210\u529f")
          finish()
        }
        else -> {
        }
      }
      // Cancellation of a share only shows a toast; for any other type a toast is shown and
      // WECHAT_LOGIN_ERR is posted with resp.type as its payload.
      BaseResp.ErrCode.ERR_USER_CANCEL -> {
        if (resp.type == RETURN_MSG_TYPE_SHARE) {
          toast("\u5206\u4eab\u5931\u8d25")
        } else {
          toast("\u767b\u5f55\u5931\u8d25")
          postEvent(
              EventMessage.EventState.WECHAT_LOGIN_ERR,
              resp.type
          )
        }
      }
      // Handled exactly like user cancellation.
      BaseResp.ErrCode.ERR_AUTH_DENIED -> if (resp.type == RETURN_MSG_TYPE_SHARE) {
        toast("\u5206\u4eab\u5931\u8d25")
      } else {
        toast("\u767b\u5f55\u5931\u8d25")
        postEvent(
            EventMessage.EventState.WECHAT_LOGIN_ERR,
            resp.type
        )
      }
      else -> {
        // Every remaining error code posts WECHAT_LOGIN_ERR with an empty payload, whatever the
        // response type.
        postEvent(
            EventMessage.EventState.WECHAT_LOGIN_ERR,
            ""
        )
      }
    }
  }

  /**
   * 微信发来的请求，此处不处理
   */
  override fun onReq(req: BaseReq) {
  }

  /**
   * Delivered on the main thread, so finish() runs on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEventMessage(msg: EventMessage) {
    when (msg.state) {
      EventMessage.EventState.WECHAT_LOGIN_ERR, EventMessage.EventState.WECHAT_LOGIN_OK -> {
        finish()
      }
      else -> {}
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (isEventRegistered(this)) {
      EventBus.getDefault()
          .unregister(this)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // EventBus throws if the same subscriber registers twice, so registration is guarded.
    if (!isEventRegistered(this)) {
      EventBus.getDefault()
          .register(this)
    }
    // The API must be created and registered with the app id before handleIntent dispatches the
    // intent to onReq or onResp.
    wxApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
    wxApi.registerApp(Constant.WECHAT_APP_ID)
    wxApi.handleIntent(intent, this)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replaces the stored intent so later getIntent() calls return the newest one.
    setIntent(intent)
    wxApi.handleIntent(intent, this)
  }
}
