/*
 * Wraps one private SharedPreferences file named "videostatus" with typed get and put helpers, and
 * holds the key strings that other code passes to them. The constructor opens the file and keeps a
 * single editor. Every put or remove goes through that editor and is committed at once, so a later
 * get sees the new value.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefreanceStatus {


    /**
     * These strings are stored as the preference keys exactly as written, so changing a value
     * loses access to data already saved under the old key.
     */
    public String FCM_REGISTERID = "register_id";

    public String NOTIFICATION = "notification";

    public String NOTIFICATION_ALERT_ID = "notification_alert_id";

    public String SETINGS_EMAIL = "email";

    public String UNIQY_KEY = "uniquekey";

    public String ALERT = "alert";

    public String ALERT_PREFRENCE_ALERT_ID = "alert_id";

    public String ALERT_PREFRENCE_REPEAT_DAYS = "repeat_days";

    public String ALERT_PREFRENCE_DATE = "date";

    public String BASE_URL = "baseurl";

    public String DOMAIN = "domain";

    public String BADGE_COUNT = "badge_count";

    public String NATIVE_AD_UNITID = "native_ads_unit_id";

    public String APPADS = "app_ads";

    public String NATIVE_EXPRESS_AD = "native_express_add";

    public String BANNER_AD_ID = "banner_ad_id";

    public String INTERSTITIAL_AD_ID = "interstitial_ad_id";

    public String MORE_APP_ID = "more_app_id";

    public String ADS_COUNTER_THRESHOLD = "ads_thresold";

    public String MENUITEM = "menuitem";
    public String CATEGORY_ARRAY = "category_array";

    public String LANGUAGE_ARRAY="language";
    public String ABOUT = "about";

    public String SHAREAPP_LINK = "shareapp_link";

    public String SKIP_LNG_SCREEN = "skip_lng_scren";

    public String SORTTYPE = "sorttype";

    public String LANGUAGE_IDS = "languageids";
    public String LANGUAGE_SELECTED_IDS = "languageselectedids";

    public String SHOW_ALERT_DIALG_COUNT = "show_alert_count";

    public String SHOW_INTERSTITIAL_AD_COUNT = "show_interstitial_count";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;
    // Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private String SESSIONTAG = "videostatus";

    /**
     * The context is used only here, to open the preferences file; the editor made from it is
     * reused by every later put and remove.
     */
    public SharedPrefreanceStatus(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(SESSIONTAG, PRIVATE_MODE);
        editor = pref.edit();
    }
    public String getString(String skey, String defaultvalue) {
        return pref.getString(skey, defaultvalue);
    }


    /**
     * commit() writes synchronously on the calling thread, so each put blocks until the file is
     * written, and several puts in a row each write separately.
     */
    public void putString(String skey, String value) {
        editor.putString(skey, value);
        editor.commit();
    }

    /**
     * Removing a key that isn't stored has no effect; a later get then returns its default.
     */
    public void removeString(String skey) {
        editor.remove(skey);
        editor.commit();

    }

    public void putInteger(String skey, int value) {
        editor.putInt(skey, value);
        editor.commit();

    }

    /**
     * Returns defaultvalue when the key is absent, e.g. getInteger(SHOW_INTERSTITIAL_AD_COUNT, 0)
     * gives 0 before anything is stored; a key saved with another type makes getInt throw
     * ClassCastException.
     */
    public int getInteger(String skey, int defaultvalue) {
        return pref.getInt(skey, defaultvalue);
    }

    public void putBoolean(String skey, boolean value) {
        editor.putBoolean(skey, value);
        editor.commit();

    }

    public boolean getBoolean(String skey, boolean defaultvalue) {
        return pref.getBoolean(skey, defaultvalue);
    }


}
