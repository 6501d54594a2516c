/*
 * Shows a server-supplied page of other apps as HTML in a WebView. onCreate builds the API client
 * and preferences before initialization binds the views and starts the request, which needs both.
 * The request sends a JSON object under a "home" key, Base64-encoded and then URL-encoded, holding
 * a signature over a fresh salt, the salt, the package name and the stored more-apps id. On a
 * success status with non-empty content, the HTML is loaded into the WebView, and a progress
 * dialog covers the wait.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MoreAppsActivity extends AppCompatActivity {
    private WebView webview;
    private Context context;
    private APIInterface apiInterface;
    private Activity activity;
    private Toolbar toolbar;
    SharedPrefreanceStatus sharedPrefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.moreapps_dialog_activity);


            context = getApplicationContext();
            activity = MoreAppsActivity.this;
            sharedPrefs = new SharedPrefreanceStatus(context);
            apiInterface = APIClient.getClient("http://status-service.example/api2/").create(APIInterface.class);
            initialization();
    }

    private void initialization() {
        webview = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The HTML comes over plain HTTP, so it runs no script.
        webview.getSettings().setJavaScriptEnabled(false);

        // getSupportActionBar returns the toolbar only after this call, so the title and up-arrow
        // setup must follow it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("More Apps");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        moreAppsDialog();

        // The toolbar's up arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void moreAppsDialog() {
        // Back cancels the dialog but a touch outside does not; the request carries on either way.
        final ProgressDialog progressDialog = new ProgressDialog(MoreAppsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // An empty id is sent when none has been stored.
        String id = sharedPrefs.getString(sharedPrefs.MORE_APP_ID, "");
        String salt = URLPath.salt();
        // The signature covers a fixed prefix joined with the salt, and both travel in the body.
        String sig = URLPath.pass("videostatus" + salt);
        String encodedjson = null;
        // If building the JSON throws, the exception is dropped and encodedjson stays null when
        // the call is made.
        try {
            JSONObject json = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("sign", sig);
            object.put("salt", salt);
            object.put("package", URLPath.getPackageName());
            object.put("id", id);
            object.put("mobile_type", "0");
            object.put("version", "1.0.2");
            json.put("home", object);

            // URL-encoding escapes any characters in the encoded text that are not safe inside a
            // URL.
            encodedjson = URLEncoder.encode(Base64.encode(json.toString()));
        } catch (Exception e) {
        }

        retrofit2.Call<Home> call = apiInterface.getMoreApps(encodedjson);
        call.enqueue(new retrofit2.Callback<Home>() {
            @Override
            public void onResponse(retrofit2.Call<Home> call, Response<Home> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Retrofit gives a null body for non-2xx replies too, so server errors also get
                // the connection toast. A reply that is not a success, or has no content, changes
                // nothing on screen.
                if (response.body() == null) {
                    Toast.makeText(MoreAppsActivity.this.getApplicationContext(), "No internet connection please try again later.", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatus() != null &&
                        response.body().getStatus().equalsIgnoreCase("success") &&
                        response.body().getData() != null && response.body().getData().getContent() != null && !response.body().getData().getContent().equals("")) {

                    displayMoreappsDialog(response.body().getData().getContent(), response.body().getData().getTitle());
                    Log.e("Content", response.body().getData().getContent() + "");


                }
            }

            @Override
            public void onFailure(retrofit2.Call<Home> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MoreAppsActivity.this.getApplicationContext(), "No internet connection please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayMoreappsDialog(String content, String title) {
        // loadData shows the HTML inline; a null content hides the WebView instead.
        if (content != null) {
            webview.loadData(content + "", "text/html", "UTF-8");
            webview.setVisibility(View.VISIBLE);
        } else {
            webview.setVisibility(View.GONE);
        }
    }
}
