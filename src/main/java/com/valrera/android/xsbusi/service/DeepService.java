/*
 * Sends two player milestones as analytics events through XSSdk.onEvent, each as a JSON string
 * built by Gson from a fresh map.
 */
package com.valrera.android.xsbusi.service;

import com.google.gson.Gson;
import com.valrera.android.xsbusi.XSSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the key player milestones (video eCPM means, level) as analytics events.
 */
public class DeepService {

    /**
     * For example, onKeyCPM(3, 12.5f) sends key_cpm with count 3 and ecpm 12.5.
     */
    public void onKeyCPM(int count, float avg) {
        Map<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("ecpm", avg);
        XSSdk.onEvent("key_cpm", new Gson().toJson(params));
    }

    public void onKeyLevel(int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("level", level);
        XSSdk.onEvent("key_level", new Gson().toJson(params));
    }
}
