package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics tracker: each hit is written to the log with the current screen
 * name instead of being sent anywhere.
 */
public class Tracker {
    private final String trackingId;
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("adid", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        params.put("screen", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(params);
        all.putAll(hit);
        Log.i("Tracker", trackingId + " " + all);
    }
}
