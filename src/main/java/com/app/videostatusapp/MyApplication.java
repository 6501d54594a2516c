/*
 * Application object for the process: it installs MultiDex before other classes load and, in
 * onCreate, stores static handles to itself, its context and the analytics instance. The static
 * getters return null until onCreate has run, and getAndroidId needs it to have run. Two helpers
 * open AlertMessageDialogActivity with an "openfirsttime" extra of "yes" or "no".
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {
    private static boolean activityVisible;


    private static MyApplication mInstance;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Context context;

    public static Context getContext() {
        return context;
    }


    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before any class from a secondary dex
        // file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first context stored, so later calls never replace it.
        if (context == null) {
            context = this;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        mInstance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static void alertBoxApp(Activity activity, Context context) {
        Intent i = new Intent(activity, AlertMessageDialogActivity.class);
        // NEW_TASK is required because the context may not be an activity; MainActivity passes the
        // application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("openfirsttime","yes");
        context.startActivity(i);
    }

    public static void displayAlertBox(Activity activity, Context context) {
        Intent i = new Intent(activity, AlertMessageDialogActivity.class);
        i.putExtra("openfirsttime","no");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
