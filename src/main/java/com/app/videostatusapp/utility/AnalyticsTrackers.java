/*
 * Holds one process-wide instance that initialize() must create before getInstance() is used. A
 * second initialize() call, or getInstance() before initialize(), throws IllegalStateException.
 * Both methods lock on the class.
 */
package com.app.videostatusapp.utility;

import android.content.Context;

public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;
    private final Context mContext;

    private AnalyticsTrackers(final Context context) {
        // Only the application context is kept, so an Activity passed in is not held for the life
        // of the process.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(final Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }


}
