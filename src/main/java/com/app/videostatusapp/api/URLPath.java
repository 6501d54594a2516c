package com.app.videostatusapp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Request signing helpers: callers send salt() together with pass(key + salt).
 */
public class URLPath {

    /**
     * A fresh random string on every call.
     */
    public static String salt() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, always 32 characters.
     */
    public static String pass(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getPackageName() {
        return "com.myapp.video.apps.videostatus";
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
