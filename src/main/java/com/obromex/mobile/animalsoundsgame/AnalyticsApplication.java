package com.obromex.mobile.animalsoundsgame;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Keeps the one Tracker that every screen sends its hits through.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Makes the Tracker from res/xml/global_tracker.xml on the first call and returns it ever
     * after.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
