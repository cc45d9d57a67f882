/*
 * Receives WeChat payment results, rebroadcasts them on EventBus and then closes. onCreate and
 * onNewIntent pass the intent to the WeChat API, which calls onResp. Only responses of type
 * COMMAND_PAY_BY_WX are handled: ERR_OK becomes WECHAT_PAY_SUCCESS, and every other code becomes
 * WECHAT_PAY_ERROR, with errCode as the payload.
 */
package com.valtabex.android.haotiku.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

  /**
   * Assigned in onCreate, which runs before any onNewIntent on the same instance.
   */
  private lateinit var iwxapi: IWXAPI

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
    iwxapi.registerApp(Constant.WECHAT_APP_ID)
    iwxapi.handleIntent(this.intent, this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    iwxapi.handleIntent(intent, this)
  }

  /**
   * 微信发来的请求，此处不处理
   */
  override fun onReq(req: BaseReq) {
  }

  /**
   * 发出请求后，第三方接收微信返回结果回调
   */
  override fun onResp(resp: BaseResp) {
    // Responses of any other type are ignored, and the activity stays open.
    if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) { //支付类型
      // Each branch posts its event before calling finish(), so subscribers receive the result
      // even though this screen closes.
      when (resp.errCode) {
        BaseResp.ErrCode.ERR_OK -> {
          EventBus.getDefault()
              .post(
                  EventMessage(
                      EventMessage.EventState.WECHAT_PAY_SUCCESS,
                      resp.errCode
                  )
              )
          finish()
        }
        BaseResp.ErrCode.ERR_USER_CANCEL -> {
          EventBus.getDefault()
              .post(
                  EventMessage(
                      EventMessage.EventState.WECHAT_PAY_ERROR,
                      resp.errCode
                  )
              )
          toast("\u652f\u4ed8\u53d6\u6d88")
          finish()
        }
        // A communication error gets its own toast text, distinct from the fallback branch's.
        BaseResp.ErrCode.ERR_COMM -> {
          EventBus.getDefault()
              .post(
                  EventMessage(
                      EventMessage.EventState.WECHAT_PAY_ERROR,
                      resp.errCode
                  )
              )
          toast("\u652f\u4ed8\u5931\u8d25 -1")
          finish()
        }
        else -> {
          // Catches every code not matched above; it posts the same error state and also sets a
          // result before closing.
          EventBus.getDefault()
              .post(
                  EventMessage(
                      EventMessage.EventState.WECHAT_PAY_ERROR,
                      resp.errCode
                  )
              )
          toast("\u652f\u4ed8\u5931\u8d25 other")
          setResult(Activity.RESULT_OK)
          finish()
        }
      }
    }
  }
}
