package com.obmemex.foodzie.analytics;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obmemex.foodzie.R;

/**
 * Static helpers for Google Analytics; each call fetches the shared GoogleAnalytics instance for
 * the given context.
 */
public class CustomGoogleAnaytics {
    /**
     * Starts tracking the analytics when the activity starts.
     *
     * @param context	  The activity context.
     * @param screenName  The screenName to which the analytics go, also used as event category.
     * @param action      The event action for tracking.
     */
    public static void startAnalytics(Context context, String screenName, String action){
        // The screen name is set before the event is sent, so the event hit carries it; a new
        // tracker is built on every call.
        Tracker tracker = getGoogleTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(screenName)
                .setAction(action)
                .build());
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        googleAnalytics.reportActivityStart((Activity)context);
    }

    /**
     * Returns a new tracker for the id in R.string.google_analytics each time, with advertising id
     * collection on.
     */
    static synchronized Tracker getGoogleTracker(Context context) {
        GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
        instance.getLogger().setLogLevel(0);
        Tracker mGaTracker = instance.newTracker(context.getString(R.string.google_analytics));
        mGaTracker.enableAdvertisingIdCollection(true);
        return mGaTracker;
    }

    /**
     * Stops tracking Google Analytics for the activity hosting the fragment.
     * @param context
     * @param fragment
     */
    public static void stopAnalytics(Context context, Fragment fragment) {

        // Call while the fragment is still attached, since getActivity() returns null once it is
        // detached.
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        googleAnalytics.reportActivityStop(fragment.getActivity());
    }

    public static void stopAnalytics(Activity activity) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity);
        googleAnalytics.reportActivityStop(activity);
    }
}
