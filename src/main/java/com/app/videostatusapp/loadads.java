/*
 * Holds one shared interstitial ad and shows it on request, reporting the result through
 * MyCallback as "fail" or "close". displayInterstitial stores the callback, then shows the ad at
 * once if it is loaded; otherwise it shows a progress dialog and waits. The AdListener dismisses
 * that dialog and shows the ad when it loads, or reports "fail" and sets adLoadPending so that the
 * next show request reloads; closing an ad starts loading the next one. Static helpers check
 * connectivity, prompt to open settings, and check runtime permissions.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.myapp.video.apps.videostatus.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class loadads {

    /**
     * Null until loadintertialads runs; each call to it replaces the previous ad object.
     */
    public InterstitialAd interstitial;
    /**
     * Made by each show request that has to wait; whether it is still showing tells the listener
     * that someone is waiting for the ad.
     */
    AlertDialog progressDialog;
    AdRequest adRequest;
    /**
     * One pending result receiver at a time; each displayInterstitial call replaces it.
     */
    MyCallback callback;
    /**
     * Set after a failed load; the next waiting show request reloads and clears it.
     */
    boolean adLoadPending = false;
    private static loadads mInstance = null;

    public interface MyCallback {
        void callbackCall(String flag);
    }

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public static loadads getInstance() {
        if (mInstance == null) {
            mInstance = new loadads();
        }
        return mInstance;
    }

    public void loadintertialads(final Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.ads_interstitial));
        // The request is kept so loadads can reload with the same settings.
        adRequest = new AdRequest.Builder()
                .addTestDevice("5991851E4A7102CF370742AD44A825D9")
                .build();

        interstitial.loadAd(adRequest);

        // Listen for the event.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown only when a show request is still waiting; otherwise it stays
                // loaded for the next displayInterstitial.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    displayInterstitial(context, callback);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The callback is cleared after one answer, so each show request gets exactly one
                // result. The next show request loads again.
                adLoadPending = true;
                if (callback != null) {
                    callback.callbackCall("fail");
                    callback = null;
                }

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading right after close lets the next show request display at once.
                loadads();

                if (callback != null) {
                    callback.callbackCall("close");
                    callback = null;
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Dismisses the wait dialog if the ad opens while it is still up.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reuses the stored request, so loadintertialads must have run first.
     */
    public void loadads() {
        interstitial.loadAd(adRequest);
    }


    public void displayInterstitial(Context context, MyCallback mCallback) {
        // Stored before any branch so the listener can answer whichever way the ad ends.
        callback = mCallback;
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.setView(inflater.inflate(R.layout.progressdialog, null));
                progressDialog = builder.create();
                // The context must be an Activity for this cast; when it is finishing no dialog
                // appears but the callback stays stored.
                if (!((Activity) context).isFinishing()) {
                    try {
                        // Reloads only after a failure, since otherwise a load is already running
                        // or done.
                        if (adLoadPending) {
                            loadads();
                            adLoadPending = false;
                        }
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // With no ad object yet this starts a load and waits for it as above.
            loadintertialads(context);
            displayInterstitial(context, mCallback);
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever an active network exists, without checking whether it is
        // connected.
        return networkInfo != null;
    }

    public static boolean hasActiveInternetConnection(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                // Makes a real HTTP request with a 1.5 second connect timeout and blocks until a
                // response code arrives; only HTTP 200 counts as online.
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void alert(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Internet Alert");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage("You need to internet connection");
        builder.setPositiveButton(
                "Open Setting",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Opens the system settings screen and clears the activity task above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android M permissions are granted at install, so the method returns true; it also
        // returns true for a null context or permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns false at the first permission not granted, so true means every listed
                // permission is granted.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
