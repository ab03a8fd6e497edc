/*
 * Process-wide WeChat login helper. init creates one instance registered with the app id, login
 * stores a callback and sends an authorization request, and onResponse later maps the returned
 * error code to that callback. Whatever receives the response has to pass it into onResponse, and
 * only the most recent login's callback is kept.
 */
package com.jalvinor.zhang.calligraphy.common;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAuth {
    private final IWXAPI api;
    private AuthCallback callback;

    private static WeChatAuth instance;
    public interface AuthCallback {
        void onSuccess(String code);
        void onError();
        void onCancel();
    }


    public WeChatAuth(Context context, String appId) {
        this.api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    /**
     * Only the first call takes effect: later calls with another context or app id are ignored,
     * and getInstance returns null until this runs.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatAuth(context, appId);
        }
    }

    public static WeChatAuth getInstance() {
        return instance;
    }
    public void onResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only the ERR_OK branch casts, to read the authorization code from the SendAuth
                // response.
                String code = ((SendAuth.Resp) resp).code;
                callback.onSuccess(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback.onCancel();
                break;
            default:
                callback.onError();
                break;
        }
    }
    public void login(AuthCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


}
