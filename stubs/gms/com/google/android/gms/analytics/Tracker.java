// Stand-in for Google Analytics (part of Google Play services, not served by the registries
// here): each hit is written to the log with its screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " screen=" + screenName + " " + params);
    }
}
