/*
 * Collects a name, email and comment and sends them as feedback through a Retrofit API.
 * SendFeedbackClickListener checks the fields in order, then the email format, then the network
 * connection, and only then calls feedbackCall. feedbackCall shows a blocking progress dialog,
 * builds a signed and encoded payload and queues the request. The response or failure callback
 * closes the dialog, and the form is cleared only when the server reports success.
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
import retrofit2.Response;

public class FeedBackActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;
    private Button btn_sendfeedback;
    private Context context;
    private MaterialEditText edt_namefeedback, edt_emailfeedback, edt_commentfeedback;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private String device_id;
    private APIInterface apiInterface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        context = this;
        // Created once here; every feedback request from this screen goes through this interface.
        apiInterface = APIClient.getClient("https://api.example/api2/").create(APIInterface.class);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);

        initialization();
        btn_sendfeedback.setOnClickListener(new SendFeedbackClickListener());
        // initialization has already set the toolbar as the action bar, so this null check
        // normally passes and repeats the up-button setup.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //---Initialization---//
    public void initialization() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Feedback");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBar = getSupportActionBar();

        btn_sendfeedback = (Button) findViewById(R.id.btn_sendfeedback);
        edt_namefeedback = (MaterialEditText) findViewById(R.id.edt_namefeedback);
        edt_emailfeedback = (MaterialEditText) findViewById(R.id.edt_emailfeedback);
        edt_commentfeedback = (MaterialEditText) findViewById(R.id.edt_commentfeedback);

        // The device's ANDROID_ID, sent as "udid" in every feedback payload.
        device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    //----- Email Validator
    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    //-------- Feedback call------//
    public void feedbackCall(String name, String email, String comment) {

        // Not cancellable by touch or back, so only the request callbacks can close it.
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String salt = URLPath.salt();
        // The sign is URLPath.pass applied to the fixed prefix plus this salt, and both values go
        // into the payload together.
        String sign = URLPath.pass("videostatus" + salt);

        String datain = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("sign", sign);
            jsonObject1.put("salt", salt);
            jsonObject1.put("package", URLPath.getPackageName());
            jsonObject1.put("udid", device_id);
            jsonObject1.put("name", name);
            jsonObject1.put("user_email", email);
            // A saved settings email is added as "email" only when it is non-empty; the typed
            // address always goes as "user_email".
            String emailBack = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SETINGS_EMAIL, "");
            if (emailBack != null && !emailBack.equals("")) {
                jsonObject1.put("email", emailBack);
            }
            // The comment is Base64-encoded on its own. The whole {"home": {...}} object is then
            // Base64-encoded again and URL-encoded into datain.
            jsonObject1.put("comment", Base64.encode(comment));
            jsonObject.put("home", jsonObject1);
            datain = URLEncoder.encode(Base64.encode(jsonObject.toString()));
        } catch (Exception e) {
        }

        apiInterface.feedback(datain).enqueue(new retrofit2.Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {

                // Success needs a body whose status equals "success". Any other body leaves the
                // form as it is with no message, though the dialog is still closed below.
                if (response.body() != null) {
                    if (response.body().getStatus() != null) {
                        if (response.body().getStatus().equals("success")) {
                            edt_emailfeedback.setText("");
                            edt_commentfeedback.setText("");
                            edt_namefeedback.setText("");
                            // After clearing, focus goes back to the name field so the user can
                            // type another entry.
                            edt_namefeedback.setFocusable(true);
                            edt_namefeedback.requestFocus();
                            Toast.makeText(getApplicationContext(), "Thank you for your valuable feedback.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The dialog is closed on every response, so the screen never stays blocked after
                // the server answers.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A network or parsing failure shows the connection_failed string and keeps what
                // the user typed.
                Toast.makeText(context, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //---Send Feedback onClick event---//
    class SendFeedbackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only the first empty field, in the order name, email, comment, gets an error and
            // focus; whitespace-only input counts as empty.
            if (edt_namefeedback.getText().toString().trim().equals("") || edt_emailfeedback.getText().toString().trim().equals("") ||
                    edt_commentfeedback.getText().toString().trim().equals("")) {
                if (edt_namefeedback.getText().toString().trim().equals("")) {
                    edt_namefeedback.setError("Please enter your name");
                    edt_namefeedback.requestFocus();
                } else if (edt_emailfeedback.getText().toString().trim().equals("")) {
                    edt_emailfeedback.setError("Please enter your email address");
                    edt_emailfeedback.requestFocus();
                } else if (edt_commentfeedback.getText().toString().trim().equals("")) {
                    edt_commentfeedback.setError("Please enter your comment");
                    edt_commentfeedback.requestFocus();
                }
            } else {

                // The trimmed email is checked, and the same trimmed values are what get sent.
                if (!emailValidator(edt_emailfeedback.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Please enter porper email address", Toast.LENGTH_SHORT).show();

                } else {
                    // Without a connection no request is made, no dialog appears and only a toast
                    // is shown.
                    if (URLPath.isConnectedToInternet(context)) {
                        feedbackCall(edt_namefeedback.getText().toString().trim(), edt_emailfeedback.getText().toString().trim(),
                                edt_commentfeedback.getText().toString().trim());

                    } else {
                        Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


}
