package com.valrera.android.sdk;

import android.os.Bundle;

import com.valrera.android.sdk.mediation.AdVideoHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The host's part: the Cocos game's activity, which hands itself to the SDK at game start.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdVideoHelper.getInstance().onGameStart(this);
    }
}
