package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.UUID;

/**
 * Device id, ad-meet and registered (WeChat bound) flags kept in DataCenter; events go to XSSdk.
 */
public class UnityNative {

    private static final String KEY_PHONE_ID = "phone_id";
    private static final String KEY_AD_MEET = "ad_meet";
    private static final String KEY_REGISTER = "wx_register";

    public static void OnEvent(String name) {
        XSSdk.onEvent(name);
    }

    public static void OnEvent(String name, String json) {
        XSSdk.onEvent(name, json);
    }

    /**
     * A random id made on first use and kept from then on.
     */
    public static synchronized String getPhoneID() {
        String id = DataCenter.getString(KEY_PHONE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            DataCenter.putString(KEY_PHONE_ID, id);
        }
        return id;
    }

    public static void setAdMeet(boolean adMeet) {
        DataCenter.putBoolean(KEY_AD_MEET, adMeet);
    }

    public static boolean getAdMeet() {
        return DataCenter.getBoolean(KEY_AD_MEET, false);
    }

    public static void setRegister(boolean register) {
        DataCenter.putBoolean(KEY_REGISTER, register);
    }

    public static boolean hasRegister() {
        return DataCenter.getBoolean(KEY_REGISTER, false);
    }
}
