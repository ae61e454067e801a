/*
 * Puts every piece of static SDK state the tests touch back to its starting value, then lets
 * ValreRaApplication.onCreate run. It empties the service registry, drops each ad manager
 * singleton and the bridge's callback and activity, zeroes the play and click timestamps, and
 * resets the AdSlot ad settings. It also replaces the game server on the port named by
 * xs_server_url. The resets come before super.onCreate, so the services start-up loads see fresh
 * state and reach the new server.
 */
package com.valrera.android.sdk;

import android.net.Uri;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.bridge.js.CocosJsBridge;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import cn.tongdun.android.shell.FMAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import gameserver.GameServer;
import standin.AdSlot;

/**
 * The SDK's application as the tests and the example run it: Robolectric keeps static state
 * from one test to the next, so each start forgets the last one's services, ad managers and
 * bridge, and gets a fresh game server stand-in at the server address setting.
 */
public class SdkTestApplication extends ValreRaApplication {

    /**
     * Static so tests can reach the current server; each onCreate replaces it.
     */
    public static GameServer server;

    @Override
    public void onCreate() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "services")).clear();
        // Puts MEDIA_SUPPORT back to -1 so a value chosen in an earlier test doesn't carry over.
        ReflectionHelpers.setStaticField(MediationManger.class, "MEDIA_SUPPORT", -1);
        for (Class<?> manager : new Class<?>[]{ATADRewardManager.class, ATADRewardManager2.class, ATADFullManager.class,
                ATADInterstitialManager.class, GMADRewardManager.class, GMADRewardManager2.class, GMADFullManager.class,
                GMADInterstitialManager.class}) {
            // Nulls the cached manager of each of the eight reward, full-screen and interstitial
            // managers, so no instance from an earlier test survives.
            ReflectionHelpers.setStaticField(manager, "adManager", null);
        }
        AdVideoHelper.mainActivity = null;
        ReflectionHelpers.setStaticField(CocosJsBridge.class, "callbackApi", null);
        ReflectionHelpers.setStaticField(CocosJsBridge.class, "mainGameActivity", null);
        // Zeroing the last play and click times keeps the previous test's timestamps out of the
        // time checks, such as the fast-click filter that TaskScreenTest waits past.
        ReflectionHelpers.setStaticField(XSAdSdk.class, "lastPlayTime", 0L);
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        WithdrawServiceV5.isExpired = true;
        ReflectionHelpers.setStaticField(FMAgent.class, "env", null);
        AdSlot.ECPM.clear();
        AdSlot.FAILING.clear();
        AdSlot.SHOWN.clear();
        // Default ad behaviour: videos play for 15000 ms, which playVideo idles through, load with
        // no delay and are not skipped.
        AdSlot.playMillis = 15000;
        AdSlot.loadMillis = 0;
        AdSlot.skip = false;
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
        // Stops the previous server first so the port is free for the new one.
        if (server != null) {
            server.stop();
        }
        // The port is taken from the same server URL resource the SDK sends its requests to.
        server = GameServer.start(Uri.parse(getString(R.string.xs_server_url)).getPort());
        // Called last so start-up sees every reset above.
        super.onCreate();
    }
}
