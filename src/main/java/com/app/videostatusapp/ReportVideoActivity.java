/*
 * Reuses the feedback layout, relabelled, to report the video whose id arrives as the "video_id"
 * intent extra. The send button checks that name, email and description are non-blank and that the
 * email matches a pattern, checks connectivity, and then calls reportCall. reportCall builds a
 * signed JSON payload that includes any saved settings email, encodes it, and posts it through the
 * Retrofit report call. A "success" reply clears the form and confirms with a toast, a network
 * failure shows a toast, and any other reply only closes the progress dialog. initialization must
 * run before the listener is attached, because it assigns btn_sendfeedback and device_id.
 */
package com.app.videostatusapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportVideoActivity extends AppCompatActivity {
    private MaterialEditText edt_namefeedback, edt_emailfeedback, edt_commentfeedback;
    private Button btn_sendfeedback;
    /**
     * Holds this activity itself and is used for toasts, the preferences helper and the
     * connectivity check.
     */
    private Context context;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView textView3;
    private APIInterface apiInterface;
    /**
     * Stays null when no extra was passed; org.json's put with a null value removes the key, so
     * "video_id" is then left out of the payload.
     */
    private String videoId;
    /**
     * Read only in reportCall, for the saved settings email.
     */
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private String device_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        context = ReportVideoActivity.this;
        apiInterface = APIClient.getClient("https://videoserver.example/api2/").create(APIInterface.class);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        initialization();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns the "0" default when the stored value is not a String,
            // since the null check above has already ruled out a missing key.
            if (extras.get("video_id") != null) {
                videoId = extras.getString("video_id", "0");
            }
        }

        btn_sendfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first blank field, in order name, email, description, gets an error and
                // focus per tap; with the name filled in and both others blank, only email is
                // flagged.
                if (edt_namefeedback.getText().toString().trim().equals("") || edt_emailfeedback.getText().toString().trim().equals("") || edt_commentfeedback.getText().toString().trim().equals("")) {
                    if (edt_namefeedback.getText().toString().trim().equals("")) {
                        edt_namefeedback.setError("Please enter your name");
                        edt_namefeedback.requestFocus();
                    } else if (edt_emailfeedback.getText().toString().trim().equals("")) {
                        edt_emailfeedback.setError("Please enter your email address");
                        edt_emailfeedback.requestFocus();
                    } else if (edt_commentfeedback.getText().toString().trim().equals("")) {
                        edt_commentfeedback.setError("Please enter some description to report video");
                        edt_commentfeedback.requestFocus();
                    }
                } else {
                    // The trimmed text is checked, so surrounding spaces do not fail the pattern.
                    if (!emailValidator(edt_emailfeedback.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "Please enter porper email address", Toast.LENGTH_SHORT).show();
                    } else {
                        if (URLPath.isConnectedToInternet(context)) {
                            reportCall(edt_namefeedback.getText().toString().trim(), edt_emailfeedback.getText().toString().trim(), edt_commentfeedback.getText().toString().trim());
                        } else {
                            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key, and the superclass result is still
        // returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which would otherwise give null
     * and make the next line throw.
     */
    public void initialization() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Report Video");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setText("Report Video");
        btn_sendfeedback = (Button) findViewById(R.id.btn_sendfeedback);
        btn_sendfeedback.setText("Send Report");
        edt_namefeedback = (MaterialEditText) findViewById(R.id.edt_namefeedback);
        edt_emailfeedback = (MaterialEditText) findViewById(R.id.edt_emailfeedback);
        edt_commentfeedback = (MaterialEditText) findViewById(R.id.edt_commentfeedback);
        edt_commentfeedback.setHint("Please make some description. Why would you report this video?");
        // Read once per activity instance and sent as "udid" with every report.
        device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void reportCall(String name, String email, String comment) {
        final ProgressDialog progressDialog = new ProgressDialog(ReportVideoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        // Unlike the rating dialog, this one cannot be dismissed by the user, so the screen stays
        // blocked until a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String salt = URLPath.salt();
        String sign = URLPath.pass("YOUR_SECRET_KEY" + salt);
        String hashData = null;
        try {
            JSONObject parmaObj = new JSONObject();
            JSONObject homeObj = new JSONObject();
            homeObj.put("sign", sign);
            homeObj.put("salt", salt);
            homeObj.put("package", URLPath.getPackageName());
            homeObj.put("udid", device_id);
            homeObj.put("name", name);
            homeObj.put("user_email", email);
            homeObj.put("video_id", videoId);
            // "user_email" always carries the typed address, while "email" is added only when a
            // non-empty address is stored in settings.
            String emailBack = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SETINGS_EMAIL, "");
            if (emailBack != null && !emailBack.equals("")) {
                homeObj.put("email", emailBack);
            }
            // The description is Base64-encoded alone here, then again as part of the whole payload
            // below.
            homeObj.put("description", Base64.encode(comment));
            // Nesting under "home" gives the same envelope shape as the rating request.
            parmaObj.put("home", homeObj);
            // Base64 is applied first and URL encoding second, so characters such as '+' and '/'
            // from Base64 are escaped.
            hashData = URLEncoder.encode(Base64.encode(parmaObj.toString()));

        } catch (Exception e) {
        }
        Call<Home> call = apiInterface.report(hashData);
        call.enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Here the status must equal "success" exactly, with case; any other reply closes
                // the dialog without a message.
                if (response.body() != null) {
                    if (response.body().getStatus() != null && response.body().getStatus().equals("success")) {
                        edt_emailfeedback.setText("");
                        edt_commentfeedback.setText("");
                        edt_namefeedback.setText("");
                        // Putting focus back on the name field readies the form for another
                        // report.
                        edt_namefeedback.setFocusable(true);
                        edt_namefeedback.requestFocus();
                        Toast.makeText(getApplicationContext(), "Report has been sent.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The typed fields are kept after a failure, so the user can resend without
                // retyping.
                Toast.makeText(context, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
