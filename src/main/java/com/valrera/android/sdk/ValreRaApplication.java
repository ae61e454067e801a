/*
 * Application start-up for the SDK. onCreate records the application here and in XSBusi.context,
 * which ChannelTools, WxHandler and XSBusiSdk read. It then sets up ad mediation and starts
 * auto-loading the listed service classes.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.RotaryTableService;
import com.valrera.android.xsbusi.service.SignInService;
import com.valrera.android.xsbusi.service.TaskService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

/**
 * Starts the SDK: the context it works with, the ad mediations and the services that load at
 * start-up.
 */
public class ValreRaApplication extends Application {

    public static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Set before the next two calls, so any code they run that reads XSBusi.context finds it
        // already filled.
        XSBusi.context = this;
        MediationManger.initMediation(this);
        // Only these seven classes load at start-up. Any other service, for example
        // GameDataService or TimeService, is made and prepared on its first
        // ServiceManager.getService call.
        BaseService.startAutoLoad(InitConfigService.class, RedPacketServiceV3.class, LuckDrawServiceV3.class,
                RotaryTableService.class, SignInService.class, TaskService.class, WithdrawServiceV5.class);
    }
}
