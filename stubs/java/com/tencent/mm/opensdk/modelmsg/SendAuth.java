package com.tencent.mm.opensdk.modelmsg;

/**
 * STAND-IN for WeChat's sign-in request and its answer.
 */
public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        /** 0 when the player authorised the sign-in. */
        public int errCode;
        public String code;
        public String state;
    }
}
