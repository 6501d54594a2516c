// Stand-in for the unserved Firebase Analytics library: com.google.firebase.analytics.FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Records nothing; one instance for the process.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
