package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: hands out trackers that only write to the log.
 */
public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
