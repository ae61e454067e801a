package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * STAND-IN for WeChat's app handle.
 */
public interface IWXAPI {

    /**
     * False when the request could not be handed to WeChat.
     */
    boolean sendReq(SendAuth.Req req);

    interface EventHandler {
        void onResp(SendAuth.Resp resp);
    }
}
