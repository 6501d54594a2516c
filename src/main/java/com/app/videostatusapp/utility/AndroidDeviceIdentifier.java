package com.app.videostatusapp.utility;

import android.content.Context;
import android.provider.Settings;

/**
 * The device identifier is the ANDROID_ID of Settings.Secure.
 */
public class AndroidDeviceIdentifier {

    public static String getUniqueDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
