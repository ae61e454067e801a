package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.next;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SDK's start on this machine, doing the host's part: the game server stand-in starts with
 * the application, a game activity on the Cocos stand-in starts the SDK, then the calls the
 * game's script makes for one answered round. The Cocos stand-in prints each
 * window.XSSdkCallback(...) script the bridge sends. Run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class SdkExample {

    @Test
    public void oneRound() {
        SdkTestSupport.startGame();
        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);
        await(redPacket::isConfigReady);
        redPacket.getWinRewardConfig();
        String configId = next("redpacket_config", 0).getJSONObject("config").getString("configId");
        redPacket.getRedPacketReward(configId, false, null);
        next("redpacket_got", 0);
    }
}
