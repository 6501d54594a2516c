package com.app.videostatusapp.utility;

import android.content.Context;

/**
 * Small wrapper over SharedPrefreanceStatus for the permission-asked flags and the device key that
 * SplashScreen stores under UNIQY_KEY.
 */
public class PrefManager {

    private SharedPrefreanceStatus sharedPrefreanceStatus;

    public PrefManager(Context context) {
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
    }

    /**
     * True once setPermissionStatus(permission, true) was called, i.e. the permission was asked
     * for before. The permission name itself is the key.
     */
    public boolean getPermissionStatus(String permission) {
        return sharedPrefreanceStatus.getBoolean(permission, false);
    }

    public void setPermissionStatus(String permission, boolean status) {
        sharedPrefreanceStatus.putBoolean(permission, status);
    }

    /**
     * Empty until SplashScreen has stored the key.
     */
    public String getUniqueKey() {
        return sharedPrefreanceStatus.getString(sharedPrefreanceStatus.UNIQY_KEY, "");
    }
}
