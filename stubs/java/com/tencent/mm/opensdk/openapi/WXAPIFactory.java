package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * STAND-IN for WeChat's OpenSDK: no WeChat app exists here, so each sign-in request is authorised
 * at once, on the main looper, with a fresh code and the request's state.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, IWXAPI.EventHandler handler) {
        return req -> {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = UUID.randomUUID().toString();
            resp.state = req.state;
            return new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
        };
    }
}
