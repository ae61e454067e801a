package org.cocos2dx.lib;

import android.app.Activity;

/**
 * STAND-IN for the Cocos2d-x engine's game activity (the SDK's host). There is no GL thread
 * here: a Runnable meant for it runs at once on the calling thread.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
