/*
 * Forwards SDK events to a Cocos2d-x game. It looks up the engine's JS bridge and activity methods
 * through reflection once, in the singleton's constructor, and invokes them later.
 * setMainGameActivity must be called before XSSdkCallback does anything, and it is shared by every
 * instance. XSSdkCallback queues window.XSSdkCallback(type, payload) on the GL thread and then
 * tries a Java callback method on the activity. The activity is held weakly, so once it is
 * collected each callback is dropped with an error report.
 */
package com.valrera.android.xsbusi.bridge.js;

import android.app.Activity;
import android.util.Log;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

//主Activity要继承Cocos2dxActivity
public class CocosJsBridge implements CallbackApi {
    private static CocosJsBridge callbackApi;
    private static WeakReference<Activity> mainGameActivity;

    /**
     * Any of these handles stays null if its lookup throws. A later invoke on a null handle throws
     * inside the caller's try block, so the failure is only logged or ignored.
     */
    private Method evalString, runOnGLThread, testCallback;

    private CocosJsBridge() {
        // If the evalString lookup throws, runOnGLThread is not looked up either, and one
        // ERROR_CocosJsBridge_Init report covers both.
        try {
            //反射evalString
            Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", false, XSBusi.context.getClassLoader());
            evalString = clazz.getDeclaredMethod("evalString", String.class);
            //reflect setAccessible true
            evalString.setAccessible(true);

            //反射runOnGLThread
            Class<?> clazz1 = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false, XSBusi.context.getClassLoader());
            runOnGLThread = clazz1.getDeclaredMethod("runOnGLThread", Runnable.class);
            //reflect setAccessible true
            runOnGLThread.setAccessible(true);
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_CocosJsBridge_Init");
            Log.w("XSSDK","CocosJsBridge init error",e);
        }

        // Kept in its own try block so that an activity class without a callback(String, String)
        // method leaves the JS path usable; this lookup fails silently.
        try {
            //反射callback
            Class<?> clazz1 = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false, XSBusi.context.getClassLoader());
            testCallback = clazz1.getDeclaredMethod("callback", String.class,String.class);
            //reflect setAccessible true
            testCallback.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static CocosJsBridge getInstance() {
        if (callbackApi == null) {
            callbackApi = new CocosJsBridge();
        }
        return callbackApi;
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not escaped a second time. For example, it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    @Override
    public void XSSdkCallback(final String type, final String payLoad) {
        // Both the weak reference and its referent are checked, because a collected activity
        // leaves a non-null reference that returns null.
        if (mainGameActivity == null || mainGameActivity.get() == null) {
            XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_1");
            return;
        }
        try {
            // Running evalString() on GL thread
            runOnGLThread.invoke(mainGameActivity.get(), new Runnable() {
                @Override
                public void run() {
                    try {
                        // escapeJs returns null for null input, and String.format prints it as
                        // null inside the quotes. For example, type a with a null payload gives
                        // window.XSSdkCallback('a','null').
                        String payload = String.format("window.XSSdkCallback('%s','%s')", escapeJs(type), escapeJs(payLoad));
                        evalString.invoke(null, payload);
                    } catch (Exception e) {
                        XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_2");
                        Log.w("XSSDK", "CocosJsBridge evalString.invoke error",e);
                    }
                }
            });
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_3");
            Log.w("XSSDK","CocosJsBridge XSSdkCallback error",e);
        }

        // Runs at once on the caller's thread, not on the GL thread, and passes the raw unescaped
        // values. Any failure here, including a missing method, is ignored.
        try {
            testCallback.invoke(mainGameActivity.get(), type, payLoad);
        } catch (Exception e) {
        }
    }


    @Override
    public void setMainGameActivity(Activity mainGameActivity) {
        // The field is static, so the activity set through any instance is the one every callback
        // uses.
        this.mainGameActivity = new WeakReference<>(mainGameActivity);
    }

}
