package com.valrera.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdSlot;

/**
 * Waits for the SDK's requests to the game server stand-in, and reads what the bridge sent.
 */
public class SdkTestSupport {

    private static final Pattern CALLBACK = Pattern.compile("window\\.XSSdkCallback\\('(.*?)','(.*)'\\)", Pattern.DOTALL);

    /**
     * Runs the main looper until the condition holds (requests answer on other threads).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets one value of the server's start-up config and loads InitConfigService anew with it.
     */
    public static InitConfigService useInitConfig(String key, Object value) {
        SdkTestApplication.server.config.getJSONObject("init").put(key, value);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "services")).remove(InitConfigService.class);
        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        await(() -> ReflectionHelpers.<Boolean>getField(service, "loaded"));
        return service;
    }

    /**
     * Lets a started video play to its end.
     */
    public static void playVideo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSlot.playMillis));
    }

    /**
     * The SDK holds the game activity weakly; the game keeps it alive.
     */
    private static GameActivity game;

    public static GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * The payloads the bridge sent under type, oldest first, as JSON.
     */
    public static List<JSONObject> sent(String type) {
        List<JSONObject> payloads = new ArrayList<>();
        for (String script : new ArrayList<>(Cocos2dxJavascriptJavaBridge.EVALUATED)) {
            Matcher m = CALLBACK.matcher(script);
            if (m.matches() && m.group(1).equals(type)) {
                payloads.add(JSON.parseObject(unescape(m.group(2))));
            }
        }
        return payloads;
    }

    /**
     * Undoes the bridge's escaping of a single-quoted JavaScript string.
     */
    public static String unescape(String js) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < js.length(); i++) {
            char c = js.charAt(i);
            if (c == '\\' && i + 1 < js.length()) {
                char e = js.charAt(++i);
                out.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Waits for the next payload under type, after the count already sent.
     */
    public static JSONObject next(String type, int before) {
        await(() -> sent(type).size() > before);
        return sent(type).get(before);
    }
}
