/*
 * Startup screen that loads server configuration into shared preferences and then opens
 * MainActivity. onCreate stores ad unit ids and restores any video or notification-category
 * payload from saved state or the launching intent. When online it calls getLoadPrefreance; when
 * offline it shows a retry panel whose button repeats the check. getLoadPrefreance posts device
 * and push data to the alert endpoint, caches settings, languages, categories, alert and app-ad
 * data, then chains to getMenuDataCall. A reply with menu items is cached, MainActivity starts
 * with the payload, and the screen finishes; each failed or unusable reply shows the retry panel
 * instead.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Data;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.model.Language;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.model.NotificationCatregories;
import com.app.videostatusapp.utility.AndroidDeviceIdentifier;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.video.apps.videostatus.R;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends BaseActivity {

    /**
     * Read from preferences in getLoadPrefreance and sent as alertid only when non-empty.
     */
    private String alertid = "";
    private APIInterface apiInterface;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private Context mContext;
    private Activity mActivity;
    private TextView txt_internet;
    private RelativeLayout rel_internet;
    private LinearLayout lin_progress;
    private Button btn_retry_internet;
    /**
     * Payloads forwarded to MainActivity as extras. Either may be null, in which case that extra
     * is not added.
     */
    private ModelVideo model = null;
    private NotificationCatregories notificationCatregories = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // After a recreation the saved bundle is used instead of the intent. onSaveInstanceState
        // writes the payloads back under the same keys, so values from the first launch survive.
        if(savedInstanceState != null){
            model = (ModelVideo) savedInstanceState.getSerializable("video_id");
            notificationCatregories = (NotificationCatregories) savedInstanceState.getSerializable("notification_cat");
        }else{
            model = (ModelVideo) getIntent().getSerializableExtra("video_id");
            notificationCatregories = (NotificationCatregories) getIntent().getSerializableExtra("notification_cat");
        }

        mContext = SplashScreen.this.getApplicationContext();
        mActivity = SplashScreen.this;

        sharedPrefreanceStatus = new SharedPrefreanceStatus(mContext);

        apiInterface = APIClient.getClient("https://api.example/api2/").create(APIInterface.class);
        txt_internet = (TextView) findViewById(R.id.txt_internet);

        rel_internet = (RelativeLayout) findViewById(R.id.rel_internet);
        lin_progress = (LinearLayout) findViewById(R.id.lin_progress);
        btn_retry_internet = (Button) findViewById(R.id.btn_retry_internet);

        // Ad unit ids from string resources are copied into preferences on every launch, before
        // any network call, so they are set even when the device is offline.
        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.BANNER_AD_ID, getString(R.string.ads_banner));
        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.INTERSTITIAL_AD_ID, getString(R.string.ads_interstitial));

        // The request chain starts only with a connection; otherwise the progress view is swapped
        // for the retry panel.
        if (URLPath.isConnectedToInternet(getApplicationContext())) {

            getLoadPrefreance();
        } else {
            lin_progress.setVisibility(View.GONE);
            rel_internet.setVisibility(View.VISIBLE);
        }

        loadads.getInstance().loadintertialads(SplashScreen.this);

        btn_retry_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap made while connected restarts the whole chain from the alert request
                // and brings back the progress view.
                if (URLPath.isConnectedToInternet(mContext)) {
                    getLoadPrefreance();
                    lin_progress.setVisibility(View.VISIBLE);
                    rel_internet.setVisibility(View.GONE);

                } else {

                    lin_progress.setVisibility(View.GONE);
                    rel_internet.setVisibility(View.VISIBLE);

                }

            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("video_id", model);
        outState.putSerializable("notification_cat", notificationCatregories);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Sends the device ANDROID_ID plus, when stored, the push registration id and alert id, then
     * caches the reply. The unique device identifier is written to UNIQY_KEY first, whatever the
     * request's outcome.
     */
    private void getLoadPrefreance() {

        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.UNIQY_KEY, AndroidDeviceIdentifier.getUniqueDeviceIdentifier(SplashScreen.this));
        String android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        String saltkey = URLPath.salt();
        String signkey = URLPath.pass("videostatus"+saltkey);
        String response = null;
        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign",signkey);
            jsonObject.put("salt",saltkey);
            jsonObject.put("package",URLPath.getPackageName());
            jsonObject.put("udid", android_id);
            String registerID = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.FCM_REGISTERID, "");
            if(registerID != null && !registerID.equals("")){
                jsonObject.put("register_id",registerID);
            }
            alertid = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NOTIFICATION_ALERT_ID, "");
            if(alertid != null && !alertid.equals("")){
                jsonObject.put("alertid",alertid);
            }
            jsonObject.put("mobile_type", "0");
            jsonObject.put("version", "1.0.2");
            jsonObject1.put("home",jsonObject);
            String base64 = Base64.encode(jsonObject1.toString());
            response = URLEncoder.encode(base64);
        } catch (Exception e) {

        }

        apiInterface.getAlertData(response).enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                // Success is matched case-insensitively here, unlike the exact match in
                // getMenuDataCall. On success, the launcher badge and the stored BADGE_COUNT are
                // cleared before the data is checked.
                if (response.body() != null && response.body().getStatus() != null
                        && !response.body().getStatus().equals("") && response.body().getStatus().equalsIgnoreCase("success")) {
                    ShortcutBadger.removeCount(getApplicationContext());
                    sharedPrefreanceStatus.putInteger(sharedPrefreanceStatus.BADGE_COUNT, 0);
                    if (response.body().getData() != null) {
                        Data dataValue = response.body().getData();

                        // These settings are overwritten only when the server sends a non-empty
                        // value, so the earlier cached value otherwise stays. The ads threshold
                        // instead falls back to "0".
                        if(dataValue.getShowAfterAlertPage() != null && !dataValue.getShowAfterAlertPage().equals("")){
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.SHOW_ALERT_DIALG_COUNT, dataValue.getShowAfterAlertPage());
                        }

                        if(dataValue.getADSCOUNTERTHRESHOLD() != null && !dataValue.getADSCOUNTERTHRESHOLD().equals("")){
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, dataValue.getADSCOUNTERTHRESHOLD());
                        }else{
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "0");
                        }

                        if(dataValue.getDOMAIN() != null && !dataValue.getDOMAIN().equals("")){
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.DOMAIN, dataValue.getDOMAIN());
                        }

                        if(dataValue.getBASEURL() != null && !dataValue.getBASEURL().equals("")){
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.BASE_URL, dataValue.getBASEURL());
                        }
                        // ABOUT and MORE_APP_ID are written exactly as received, even when null or
                        // empty.
                        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ABOUT, dataValue.getAbout());
                        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.MORE_APP_ID, dataValue.getMoreAppId());

                        // Language and category lists replace their caches only when non-empty, so
                        // an empty list keeps the previous copy. Alert and app-ad data are cleared
                        // to "" when absent.
                        if (response.body().getData().getLanguages() != null && response.body().getData().getLanguages().size() > 0) {
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.LANGUAGE_ARRAY, new Gson().toJson(response.body().getData().getLanguages()));
                        }
                        if (response.body().getData().getCategories() != null && response.body().getData().getCategories().size() > 0) {
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.CATEGORY_ARRAY, new Gson().toJson(response.body().getData().getCategories()));
                        }
                        if (response.body().getData().getAlert() != null) {
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT, new Gson().toJson(response.body().getData().getAlert()));
                        }else{
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT, "");
                        }
                        if (response.body().getData().getAppAd() != null) {
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.APPADS, new Gson().toJson(response.body().getData().getAppAd()));
                        }else{
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.APPADS, "");
                        }

                        // The menu request runs only after these writes, so the settings are
                        // cached before MainActivity opens.
                        getMenuDataCall();
                    } else {
                        // A success reply without data is still treated as a failure and shows the
                        // retry panel.
                        lin_progress.setVisibility(View.GONE);
                        rel_internet.setVisibility(View.VISIBLE);
                    }
                } else {
                    lin_progress.setVisibility(View.GONE);
                    rel_internet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                lin_progress.setVisibility(View.GONE);
                rel_internet.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Requests menu items for the stored language ids and omits the key when none are stored.
     * Before saveLanguageIds has ever run, no ids are sent.
     */
    private void getMenuDataCall(){

        String saltkey = URLPath.salt();
        String signkey = URLPath.pass("videostatus"+saltkey);
        String response = null;

        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign",signkey);
            jsonObject.put("salt",saltkey);
            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, "").equals("")) {
                jsonObject.put("language_ids", sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, ""));
            }
            jsonObject.put("package",URLPath.getPackageName());
            jsonObject1.put("home",jsonObject);
            String base64 = Base64.encode(jsonObject1.toString());
            response = URLEncoder.encode(base64);
        } catch (Exception e) {

        }

        apiInterface.doGetListResourcesMenu(response).enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                if(response.body() != null){
                    Home valueAPI = response.body();
                    if (valueAPI.getStatus() != null && valueAPI.getStatus().equals("success")) {
                        if (valueAPI.getData() != null) {

                            // The status must equal "success" exactly and the menu must hold at
                            // least one item before the reply is cached and navigation happens.
                            if (valueAPI.getData().getMenuitem() != null && valueAPI.getData().getMenuitem().size() > 0) {
                                sharedPrefreanceStatus.putString(sharedPrefreanceStatus.MENUITEM, new Gson().toJson(response.body()));

                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                if(model != null){
                                    intent.putExtra("video_id", model);
                                }
                                if(notificationCatregories != null){
                                    intent.putExtra("notification_cat", notificationCatregories);
                                }
                                startActivity(intent);
                                finish();

                                // Preference writes still run after finish(), because finish only
                                // schedules the activity to close. While SKIP_LNG_SCREEN is not
                                // "yes", every cached language id is stored as the selection and
                                // the flag is then set.
                                if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SKIP_LNG_SCREEN, "no").equals("yes")) {
                                    saveLanguageIds();
                                }
                                // Returning here skips the retry-panel lines below, which handle
                                // every other outcome of this reply.
                                return;
                            }
                        }
                    }
                }
                // An HTTP error, a non-success status or a reply with no menu items shows the retry panel.
                lin_progress.setVisibility(View.GONE);
                rel_internet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                lin_progress.setVisibility(View.GONE);
                rel_internet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a comma-separated string of all cached language ids, walking the list from the end,
     * so the order is reversed: ids 1, 2 and 5 give "5,2,1". When the cache is empty, the stored
     * ids become "". The skip flag is set to "yes" either way.
     */
    private void saveLanguageIds() {
        List<Language> languageList = new ArrayList<Language>();
        Gson gson = new Gson();
        String json = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_ARRAY, "");
        if (json != null && !json.equals("")) {
            Type type = new LanguageListTypeToken().getType();
            languageList.addAll((List<Language>) gson.fromJson(json, type));
        }
        String language_id = "";
        if (languageList.size() != 0) {
            int j = 0;
            for (int i = languageList.size() - 1; i >= 0; i--) {
                if (j == languageList.size() - 1) {
                    language_id = language_id + languageList.get(i).getId();
                } else {
                    language_id = language_id + languageList.get(i).getId() + ",";
                }
                j++;
            }
            Log.e("Language_Id :- ", "" + language_id);
            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.LANGUAGE_IDS, language_id);
        }
        if (language_id == null || language_id.equals("")) {
            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.LANGUAGE_IDS, "");
        }

        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.SKIP_LNG_SCREEN, "yes");
    }

    /**
     * Posts language ids in the same encoded payload shape as getLoadPrefreance; both callbacks
     * ignore the reply.
     */
    private void setUserLanguageCall(String language_ids){

        String android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String saltkey = URLPath.salt();
        String signkey = URLPath.pass("videostatus"+saltkey);
        String response = null;
        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", signkey);
            jsonObject.put("salt", saltkey);
            jsonObject.put("language_ids", language_ids);
            jsonObject.put("package", URLPath.getPackageName());
            jsonObject.put("udid", android_id);
            jsonObject.put("mobile_type", "0");
            jsonObject.put("version", "1.0.2");
            jsonObject1.put("home", jsonObject);
            String base64 = Base64.encode(jsonObject1.toString());
            response = URLEncoder.encode(base64);
        } catch (Exception e) {

        }
        apiInterface.setUserLanguage(response).enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {

            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {

            }
        });
    }

    /**
     * Lets Gson read the cached JSON as List<Language> in saveLanguageIds.
     */
    class LanguageListTypeToken extends TypeToken<List<Language>> {
    }

}
