/*
 * Asks the server whether a newer app build exists and, when the reply carries a link, offers a
 * button that opens that link in a viewing app. onCreate checks connectivity first and either
 * shows the update area and calls checkForUpdateCall, or shows the error layout, whose retry
 * button repeats the same choice. checkForUpdateCall posts fixed version values with a salt and
 * shows the progress bar. On success it decodes the reply to set updateUrl, the button's
 * visibility and the message text; onFinish then reveals the message and hides the progress bar. A
 * banner ad is built in code, and its container is shown only after the ad loads.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckForUpdate extends BaseActivity {

    private ProgressBar progressBarSearchTag;
    private Button btnErrorRetry;
    private TextView txtNoResultFoundTag;
    private Toolbar toolbar;
    private AdView mAdView;
    private boolean isLoading;
    private int lastVisibleItem;
    private LinearLayout layoutError;
    private AppCompatButton appcmpt_btn_update;
    private RelativeLayout relUpdate;
    /**
     * Link from the last successful reply; empty until one arrives, and the update button does
     * nothing while it is empty.
     */
    private String updateUrl = "";
    private SharedPrefreanceStatus sharedPrefreanceStatus;

    /**
     * Fires an asynchronous update query whose results land in txtNoResultFoundTag and
     * appcmpt_btn_update through the handler. Each call can replace the previous link and message.
     */
    private void checkForUpdateCall() {

        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        isLoading = true;

        progressBarSearchTag.setVisibility(View.VISIBLE);
        String path = "getAppUpdate";
        RequestParams requestParams = new RequestParams();

        requestParams.put("udid",MyApplication.getAndroidId());
        requestParams.put("sign", sign);
        requestParams.put("salt", salt);
        requestParams.put("salt", salt);
        requestParams.put("version_name", "2.2");
        requestParams.put("version_code", 3);

        Utility.post(path, requestParams, new TextHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                throwable.printStackTrace();
                // A failed request says so; onFinish then makes it visible.
                txtNoResultFoundTag.setText(getString(R.string.connection_failed));


            }

            // Runs after either callback, so the text view becomes visible whether it holds a
            // server message, the failure string or its earlier text.
            public void onFinish() {
                super.onFinish();

                isLoading = false;
                txtNoResultFoundTag.setVisibility(View.VISIBLE);
                progressBarSearchTag.setVisibility(View.GONE);
            }


            // A reply with link stores the URL and shows the button; without link the button is
            // hidden, and updateUrl keeps any earlier value but cannot be used. A message, when
            // present, replaces the text, and a JSON error shows the connection-failed string
            // instead.
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e(" JsonResponse", responseString + " === ");
                try {
                    JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));

                    if (jsonObject.has("link")) {
                        updateUrl = jsonObject.getString("link");
                        appcmpt_btn_update.setVisibility(View.VISIBLE);
                    } else {
                        appcmpt_btn_update.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("message")) {

                        txtNoResultFoundTag.setText(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    txtNoResultFoundTag.setText(getString(R.string.connection_failed));

                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When MyApplication reports the app as not visible, finish() runs before the default back
        // handling.
        if (MyApplication.isActivityVisible()) {
            super.onBackPressed();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.e("CheckFor update", "check for update screen");
        super.onCreate(bundle);
        setContentView(R.layout.activity_checkforupdate);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());

        loadAds();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleToolBar("Check for update");
        progressBarSearchTag = (ProgressBar) findViewById(R.id.progressBarSearchTag);
        txtNoResultFoundTag = (TextView) findViewById(R.id.txtNoResultFoundTag);
        appcmpt_btn_update = (AppCompatButton) findViewById(R.id.appcmpt_btn_update);

        btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);
        layoutError = (LinearLayout) findViewById(R.id.layoutError);
        relUpdate = (RelativeLayout) findViewById(R.id.relUpdate);
        // Without a network the update area is swapped for the error layout. Retry rechecks
        // connectivity, swaps the views and asks again.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            layoutError.setVisibility(View.GONE);
            relUpdate.setVisibility(View.VISIBLE);
            checkForUpdateCall();

        } else {
            relUpdate.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }

        btnErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    layoutError.setVisibility(View.GONE);
                    relUpdate.setVisibility(View.VISIBLE);
                    checkForUpdateCall();

                } else {
                    relUpdate.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                }

            }
        });

        appcmpt_btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a non-empty link launches an ACTION_VIEW intent; the system picks an app
                // that handles the URI.
                if (updateUrl != null && !updateUrl.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(updateUrl));
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Nothing is stored, so recreation reruns onCreate's connectivity check and, when online,
        // the update request.
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the banner in code from the ad unit id in resources with a smart banner size, then
     * places it in the container.
     */
    private void loadAds() {
        String adUniqueId = getString(R.string.ads_banner);
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.layoutAdsContainerSearchTag);

        mAdView = new AdView(this);
        mAdView.removeAllViews();
        mAdView.setAdUnitId("" + adUniqueId);
        mAdView.setAdSize(AdSize.SMART_BANNER);


        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // Show the ad container only once an ad has loaded
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        // The request starts before the view is attached; the listener toggles the container
        // whenever the result arrives, and removeAllViews clears any earlier banner first.
        mAdView.loadAd(adRequest);
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
    }
}
