/*
 * Starts a WeChat authorisation request and reports the outcome. bind makes a fresh random state
 * and sends a SendAuth request with it. The response handler accepts only error code 0, the same
 * state and a non-empty code. It then stores the registered flag through UnityNative before
 * calling onWxBindSuccess, and any other response calls onWxBindError.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Binds the player's WeChat account: a WeChat sign-in request whose granted code marks the player
 * registered.
 */
public class WxHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String err);
    }

    public static void bind(Context context, WXLoginResultCallback callback) {
        // A new state for each call ties the answer to this request. A response with another state
        // counts as a failure even when its code is 0.
        final String state = UUID.randomUUID().toString();
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, resp -> {
            if (resp.errCode == 0 && state.equals(resp.state) && !TextUtils.isEmpty(resp.code)) {
                UnityNative.setRegister(true);
                callback.onWxBindSuccess();
            } else {
                callback.onWxBindError("微信登录失败，请重试");
            }
        });
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // When sendReq returns false the request was not sent, and the caller gets an error asking
        // it to install WeChat.
        if (!api.sendReq(req)) {
            callback.onWxBindError("请先安装微信");
        }
    }
}
