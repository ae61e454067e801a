/*
 * Runs the SDK from application start-up against the game server started by SdkTestApplication,
 * and reads what it sends to the game. Services load asynchronously, so tests wait for readiness
 * before calling them. Bridge output is read back with SdkTestSupport.next(type, before), where
 * before is how many payloads of that type have already arrived. Each call therefore passes the
 * running count for its type: 0, then 1, then 2.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.next;
import static com.valrera.android.sdk.SdkTestSupport.sent;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.SignInService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class RewardsSdkTest {

    /**
     * Fetches the service from the registry and runs the main looper until its config has loaded
     * from the server.
     */
    private static RedPacketServiceV3 redPacketReady() {
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        await(service::isConfigReady);
        return service;
    }

    @Test
    public void startUpLoadsAutoServicesAndGameStartConnects() {
        // Reads ServiceManager's private registry directly, to see which services exist without
        // creating one through getService.
        Map<Class<?>, Object> services = ReflectionHelpers.getStaticField(ServiceManager.class, "services");
        assertTrue(services.containsKey(InitConfigService.class));
        assertTrue(services.containsKey(RedPacketServiceV3.class));
        // InitConfigService and RedPacketServiceV3 are registered by start-up alone, while
        // SignInService stays absent because nothing has asked for it yet.
        assertFalse(services.containsKey(SignInService.class));
        redPacketReady();
        // Waits until the insertion config matches the value the server serves.
        await(() -> ServiceManager.getService(InitConfigService.class).getInsertionConfig().equals("10_2,30_5"));

        GameActivity game = startGame();
        // Starting the game activity hands it to AdVideoHelper as the main activity.
        assertSame(game, AdVideoHelper.mainActivity.get());
        await(() -> ATADRewardManager.getInstance().checkAdStatus().isReady());
        // With a game activity running, the callback becomes one evaluated script, which
        // sent("ping") parses back into a single payload.
        BridgeHelper.getBridge().XSSdkCallback("ping", "{}");
        assertEquals(1, sent("ping").size());
    }

    @Test
    public void bridgeEscapesAndNeedsGameActivity() {
        // Before any game activity exists, the callback is dropped and no script is evaluated.
        BridgeHelper.getBridge().XSSdkCallback("early", "{}");
        assertTrue(Cocos2dxJavascriptJavaBridge.EVALUATED.isEmpty());

        startGame();
        // The payload holds a quote, a backslash, a newline and a carriage return, the characters
        // that must be escaped inside a single-quoted JavaScript string.
        BridgeHelper.getBridge().XSSdkCallback("type", "it's a \\ path\nnext\rline");
        List<String> scripts = Cocos2dxJavascriptJavaBridge.EVALUATED;
        // Expected escapes: ' becomes \', \ becomes \\, newline becomes \n and CR becomes \r,
        // wrapped in window.XSSdkCallback('type','…').
        assertEquals("window.XSSdkCallback('type','it\\'s a \\\\ path\\nnext\\rline')", scripts.get(scripts.size() - 1));
    }

    @Test
    public void oneRoundPaysWhatTheServerCredited() {
        startGame();
        RedPacketServiceV3 service = redPacketReady();

        service.getWinRewardConfig();
        JSONObject first = next("redpacket_config", 0);
        assertEquals("0", first.getString("code"));
        // The first round's config comes with realSource 7.
        assertEquals(7, first.getJSONObject("config").getIntValue("realSource"));
        service.getRedPacketReward(first.getJSONObject("config").getString("configId"), false, null);
        JSONObject got = next("redpacket_got", 0);
        assertEquals("0", got.getString("code"));
        assertEquals(0.3f, got.getFloatValue("amount"), 0.001);
        // The SDK's cash amount follows the amount credited, 0.3 after the first round.
        assertEquals(0.3f, Float.parseFloat(XSBusiSdk.getCashAmount()), 0.001);

        service.getWinRewardConfig();
        JSONObject second = next("redpacket_config", 1);
        // The second round's config comes with realSource 1.
        assertEquals(1, second.getJSONObject("config").getIntValue("realSource"));
        service.getRedPacketReward(second.getJSONObject("config").getString("configId"), false, null);
        next("redpacket_got", 1);
        // The SDK's cash string equals the server's balance exactly, 0.35, so the second round
        // added 0.05 to the 0.3.
        assertEquals(SdkTestApplication.server.getBalance(), XSBusiSdk.getCashAmount());
        assertEquals(0.35f, Float.parseFloat(XSBusiSdk.getCashAmount()), 0.001);

        // Asking again for source 7 after it has been paid is refused: code "-1" with the server's
        // message.
        service.getWinRewardConfig(7);
        JSONObject refused = next("redpacket_config", 2);
        assertEquals("-1", refused.getString("code"));
        assertEquals("您已领取过新人奖励", refused.getString("msg"));
    }

    @Test
    public void requestOutcomesReachTheGame() {
        startGame();
        RedPacketServiceV3 service = redPacketReady();

        // The server fails only the next request on this path with code 5001, and the game
        // receives code "-1" with the server's message.
        SdkTestApplication.server.refuseNext("xigua/gate/reportV1", "5001", "服务器繁忙");
        service.getWinRewardConfig();
        JSONObject serverError = next("redpacket_config", 0);
        assertEquals("-1", serverError.getString("code"));
        assertEquals("服务器繁忙", serverError.getString("msg"));

        // The refusal applied to one request only, so this request succeeds.
        service.getWinRewardConfig();
        assertEquals("0", next("redpacket_config", 1).getString("code"));

        // With the server stopped, the request cannot connect, and the game gets the SDK's own
        // network-failure message rather than a server message.
        SdkTestApplication.server.stop();
        service.getWinRewardConfig();
        JSONObject unreachable = next("redpacket_config", 2);
        assertEquals("-1", unreachable.getString("code"));
        assertEquals("红包配置读取失败，请检查您的网络链接", unreachable.getString("msg"));
    }
}
