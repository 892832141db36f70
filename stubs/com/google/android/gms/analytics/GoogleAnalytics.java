// Stand-in for Google Analytics (Play services) GoogleAnalytics: one shared instance that hands
// out trackers and records, for tests to read back, every hit sent and every activity reported
// started or stopped.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final List<String> trackerIds = new ArrayList<String>();
    private final List<Activity> started = new ArrayList<Activity>();
    private final List<Activity> stopped = new ArrayList<Activity>();
    private Context context;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            instance.context = app != null ? app : context;
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker newTracker(String trackingId) {
        trackerIds.add(trackingId);
        return new Tracker(this, trackingId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        started.add(activity);
    }

    public synchronized void reportActivityStop(Activity activity) {
        stopped.add(activity);
    }

    synchronized void recordHit(Map<String, String> hit) {
        hits.add(Collections.unmodifiableMap(new HashMap<String, String>(hit)));
    }

    /** Hits in the order sent; keys &tid (tracker id), &cd (screen name), &t, &ec, &ea. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    /** Tracking ids passed to newTracker, one entry per call. */
    public synchronized List<String> getTrackerIds() {
        return new ArrayList<String>(trackerIds);
    }

    public synchronized List<Activity> getStartedActivities() {
        return new ArrayList<Activity>(started);
    }

    public synchronized List<Activity> getStoppedActivities() {
        return new ArrayList<Activity>(stopped);
    }

    public synchronized Context getContext() {
        return context;
    }

    /** Forgets every recorded hit, tracker and activity report (for use between tests). */
    public synchronized void clearRecords() {
        hits.clear();
        trackerIds.clear();
        started.clear();
        stopped.clear();
    }
}
