package com.valrera.android.xsbusi.bridge;

import android.app.Activity;

/**
 * How the SDK answers the game: each callback has a type and a JSON payload.
 */
public interface CallbackApi {
    void XSSdkCallback(String type, String payLoad);

    void setMainGameActivity(Activity mainGameActivity);
}
