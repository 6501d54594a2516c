/*
 * Shows a rating screen whose close, suggestion and rate-now buttons each lead somewhere
 * different. A rating of at least one star, with a network connection, is packed with the device
 * id, package name, salt and signature into a JSON object under "home", encoded, and sent through
 * the Retrofit getRating call. The asynchronous callback dismisses the progress dialog, then shows
 * the server message or, for a "success" status with the message "RedirectOn", opens the app's
 * store details page. The activity finishes on close, on suggestion, or on a success response; an
 * empty body, a non-success status or a network failure keeps it open.
 */
package com.app.videostatusapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.myapp.video.apps.videostatus.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateAppDialogActivity extends AppCompatActivity {

    private ImageView img_close;
    private RatingBar rating;
    private Button btn_ratenow,btn_givesugestion;
    private APIInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rateapp_dialog_activity);
        // Built once here so that every later rateUsCall reuses the same interface for the fixed
        // base URL.
        apiInterface = APIClient.getClient("https://videoserver.example/api2/").create(APIInterface.class);

        init();
    }

    /**
     * Each id must exist in rateapp_dialog_activity, otherwise findViewById returns null and the
     * setOnClickListener call that follows throws.
     */
    private void init() {
        img_close=findViewById(R.id.img_close);
        rating=findViewById(R.id.rating);
        btn_ratenow=findViewById(R.id.btn_ratenow);
        btn_givesugestion=findViewById(R.id.btn_givesugestion);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_givesugestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the launch means going back from the feedback screen skips this
                // dialog.
                startActivity(new Intent(RateAppDialogActivity.this,FeedBackActivity.class));
                finish();
            }
        });

        btn_ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar gives a float, so half stars pass through: 0.0 or 0.5 shows the toast,
                // while 3.5 is sent as the string "3.5" through the concatenation below.
                Float rate=rating.getRating();
                if (rate < 1.0f) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Please give rate for encourage us.", Toast.LENGTH_LONG).show();
                } else {
                    // Connectivity is checked before the progress dialog exists, so an offline tap
                    // shows only a toast.
                    if (URLPath.isConnectedToInternet(getApplicationContext())) {
                        rateUsCall("" + rate);
                    } else {
                        Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void rateUsCall(String rate) {
        final ProgressDialog progressDialog = new ProgressDialog(RateAppDialogActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can hide the dialog but a touch outside cannot; hiding it does not stop the
        // request, and the callback still runs.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // "android_id" is the same key as Settings.Secure.ANDROID_ID and is sent as "udid".
        String device_id = Settings.Secure.getString(getContentResolver(), "android_id");
        String secret_key = "YOUR_SECRET_KEY";

        String salt = URLPath.salt();
        String sign = URLPath.pass(secret_key + salt);
        String hashData = null;
        try {
            JSONObject homeObj = new JSONObject();
            JSONObject parmaObj = new JSONObject();
            parmaObj.put("sign", sign);
            parmaObj.put("salt", salt);
            parmaObj.put("package", URLPath.getPackageName());
            parmaObj.put("udid", device_id);
            parmaObj.put("rates", rate);
            homeObj.put("home", parmaObj);
            // The JSON text is Base64-encoded first and the result URL-encoded; that order sets
            // what the server gets.
            hashData = URLEncoder.encode(Base64.encode(homeObj.toString()));
        } catch (Exception e) {
        }
        // If building the payload threw, the empty catch leaves hashData null and that value is
        // passed on.
        Call<Home> call = apiInterface.getRating(hashData);
        call.enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                // The dialog is dismissed before any branch, so it also closes when the body is
                // empty.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With no parsed body the method returns without a message, and the screen stays
                // open.
                if (response.body() == null)
                    return;

                // A missing status counts as failure, and the status is compared
                // case-insensitively; a null message is shown as "null" because of the "" +
                // concatenation.
                if (response.body().getStatus() == null || !response.body().getStatus().equalsIgnoreCase("success")) {
                    Toast.makeText(getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    if (response.body().getMessage() != null && response.body().getMessage().equalsIgnoreCase("RedirectOn")) {
                        try {
                            Intent appIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK starts the store page in its own task, outside this
                            // activity's stack.
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appIntent.setPackage("com.android.vending");
                            Log.e("pkg_nm", getApplicationContext().getPackageName());
                            appIntent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
                            startActivity(appIntent);
                        } catch (Exception anfe) {
                            Toast.makeText(getApplicationContext(), "Play store not installed.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Reached on both success branches, whether or not the store page opened.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On a transport failure the screen stays open, so the user can tap rate again.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

}
