package cn.tongdun.android.shell;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * STAND-IN for tongdun's device fingerprint agent: once initialised, it hands out a black box
 * made from the device's id and a fresh nonce; before that, an empty one.
 */
public class FMAgent {

    public static final String ENV_PRODUCTION = "production";

    private static String env;

    public static void init(Context context, String environment) {
        env = environment;
    }

    public static String onEvent(Context context) {
        if (env == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return env + ":" + androidId + ":" + UUID.randomUUID();
    }
}
