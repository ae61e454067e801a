package com.valrera.android.xsbusi.bridge;

import com.valrera.android.xsbusi.bridge.js.CocosJsBridge;

/**
 * The bridge to the game: the Cocos JavaScript one.
 */
public class BridgeHelper {

    public static CallbackApi getBridge() {
        return CocosJsBridge.getInstance();
    }
}
