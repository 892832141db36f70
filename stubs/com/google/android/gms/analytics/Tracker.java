// Stand-in for Google Analytics (Play services) Tracker: nothing leaves the device; each hit sent
// is recorded on the shared GoogleAnalytics instance with the tracker id (&tid) and the current
// screen name (&cd) added.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private volatile String screenName;
    private volatile boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (params != null) {
            hit.putAll(params);
        }
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        analytics.recordHit(hit);
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }
}
