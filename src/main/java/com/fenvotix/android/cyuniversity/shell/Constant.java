/*
 * Holds the public web page URLs for the user agreement, the privacy policy and the feedback page
 * as constants that other screens can reference.
 */
package com.fenvotix.android.cyuniversity.shell;

public class Constant {

    /**
     * 用户协议
     */
    public static final String USER_AGREEMENT_URL = "http://gameweb.example/daxuetangchengyu/service.html";

    /**
     * 用户隐私政策
     */
    public static final String USER_POLICY_URL = "http://gameweb.example/daxuetangchengyu/privacy.html";

    /**
     * 绿网普法意见反馈页面
     */
    public static final String GREEN_FEEDBACK_URL = "http://api.center.example/msg/index";
}
