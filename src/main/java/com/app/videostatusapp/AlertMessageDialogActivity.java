/*
 * Shows an alert defined on the server as a dialog-styled screen, using an Alert object parsed
 * from JSON stored in shared preferences. init finds the views and loads the Alert. onCreate then
 * calls loaddata when the intent extra openfirsttime is "yes", which is its default, or
 * displayAlertBox otherwise, and calls neither when the intent has no extras. loaddata decides
 * whether the alert is due, using the alert id and last-shown date kept in preferences, and sets
 * up buttons that record that date and may open the alert's URL. displayAlertBox shows the alert
 * without any schedule check.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.app.videostatusapp.model.Alert;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.gson.Gson;
import com.myapp.video.apps.videostatus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertMessageDialogActivity extends AppCompatActivity {
    private TextView txt_title;
    private TextView txt_description;
    private Button btn_cancel;
    private Button btn_ok;
    private WebView webview_alert;
    private View view_seprator;
    private String title = "";
    private String description = "";
    private String button1 = "";
    private String url = "";
    private String button2 = "";
    private String notificationalert_id = "";
    private String alert_id = "";
    private String toDate = "";
    private String fromDate = "";
    private String repeat_days = "";
    private String is_repeat = "";
    /**
     * Read from the intent in onCreate, and any value other than "yes" sends control to
     * displayAlertBox.
     */
    private String openfirsttime = "yes";

    private SharedPrefreanceStatus sharedPrefreanceStatus;
    /**
     * Stays null when no alert JSON is stored, and both display methods then finish at once.
     */
    Alert alertData;

    /**
     * No code in this class assigns true, so it stays false for the activity's whole life.
     */
    private boolean shouldAllowBack = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_layout);

        init();
        // Without extras neither display method runs, so the layout stays as inflated with no
        // alert data filled in.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openfirsttime = bundle.getString("openfirsttime", "yes");

            if (openfirsttime != null && openfirsttime.equals("yes")) {
                loaddata();
            } else {
                displayAlertBox();
            }
        }
    }

    /**
     * Finds every view and parses the stored alert JSON into alertData. It must run before
     * loaddata or displayAlertBox, which read both.
     */
    private void init() {

        txt_title = findViewById(R.id.txt_alerttitle);
        txt_description = findViewById(R.id.txt_alertdescription);
        btn_cancel = findViewById(R.id.btn_alertcancel);
        btn_ok = findViewById(R.id.btn_alertok);
        view_seprator = findViewById(R.id.view_seprator);
        webview_alert = findViewById(R.id.webview_alert);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());
        Gson gson = new Gson();

        String json_alert = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ALERT, "");
        if (json_alert != null && !json_alert.equals("")) {
            alertData = gson.fromJson(json_alert, Alert.class);
        }
    }

    /**
     * Decides whether the stored alert should appear now and sets up the dialog to match. A
     * notification alert always shows. A force-update alert always shows, with an OK button that
     * opens the URL. A one-time alert (is_repeat "0") shows until either button records today's
     * date. A repeating alert shows again once repeat_days have passed since the stored date. When
     * the alert is not due, the activity finishes before any button is set up.
     */
    private void loaddata() {

        if (alertData != null) {

            notificationalert_id = alertData.getNotificationalertId();
            alert_id = alertData.getAlertId();
            title = alertData.getTitle();
            is_repeat = alertData.getIsRepeat();
            description = alertData.getDescription();
            repeat_days = alertData.getRepeatDays();
            button1 = alertData.getButton1();
            button2 = alertData.getButton2();
            url = alertData.getUrl();

            final String prefrenceid = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, "");
            String prefrencedate = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ALERT_PREFRENCE_DATE, "");
            // An alert id that differs from the last recorded one clears the date locally, so a
            // new alert counts as never shown. The date preference itself is overwritten only when
            // a button is pressed.
            if (!alert_id.equals(prefrenceid)) {
                sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, alert_id);
                prefrencedate = "";
            }

            // The title view is collapsed when the title is null or empty.
            if (title != null && !title.equals("")) {
                txt_title.setText(title + "");
                txt_title.setVisibility(View.VISIBLE);
            } else {
                txt_title.setVisibility(View.GONE);
            }
            if (description != null && !description.equals("")) {

                // The description is rendered as HTML in the WebView, not as plain text.
                webview_alert.loadData(description + "", "text/html", "UTF-8");
                webview_alert.setVisibility(View.VISIBLE);
            } else {
                webview_alert.setVisibility(View.GONE);
            }
            // The divider is hidden as soon as either label is missing, so it stays only when both
            // buttons show.
            if (button1 == null || button1.trim().equals("")) {
                view_seprator.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
            }
            if (button2 == null || button2.trim().equals("")) {
                view_seprator.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
            }
            // A non-empty notificationalert_id makes the alert show whatever the schedule says,
            // and each button clears the stored NOTIFICATION_ALERT_ID.
            if (notificationalert_id != null && !notificationalert_id.equals("")) {
                if (button1 != null && !button1.trim().equals("")) {
                    btn_ok.setText(button1 + "");
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.NOTIFICATION_ALERT_ID, "");

                            // With no URL, this OK button only clears the id and the dialog stays
                            // open.
                            if (url != null && !url.equals("")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // NEW_TASK starts the viewer as a task separate from this dialog.
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
                if (button2 != null && !button2.trim().equals("")) {
                    btn_cancel.setText(button2);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel clears the notification id too but never opens the URL.
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.NOTIFICATION_ALERT_ID, "");

                            finish();

                        }
                    });
                }
            } else {
                // With force_update "1", the OK button opens the URL without finishing. Back is
                // ignored and the cancel button gets no listener on this path, so the dialog is
                // still there after the user returns from the opened page.
                if (alertData.getForce_update() != null && alertData.getForce_update().equals("1")) {
                    if (button1 != null && !button1.trim().equals("")) {
                        btn_ok.setText(button1 + "");
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //for forcefully update application
                                if (url != null && !url.equals("")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // A one-time alert with no recorded date shows now. Either button stores
                    // repeat days "0", today's date and the alert id. On the same day, the
                    // equal-date check below then finishes. On a later day, is_repeat "0" makes
                    // the due test below false, so it also finishes.
                    if (is_repeat.equals("0") && prefrencedate.equals("")) {
                        if (button1 != null && !button1.trim().equals("")) {
                            btn_ok.setText(button1 + "");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_REPEAT_DAYS, "0");
                                    // Stored in dateformat's dd-MMM-yyyy form, which is read back
                                    // later as fromDate.
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_DATE, dateformat(new Date()));
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, alert_id);

                                    if (url != null && !url.equals("")) {

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                        }
                        if (button2 != null && !button2.trim().equals("")) {
                            btn_cancel.setText(button2);
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_REPEAT_DAYS, "0");
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_DATE, dateformat(new Date()));
                                    sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, alert_id);
                                    finish();
                                }
                            });
                        }
                    } else {
                        fromDate = prefrencedate;
                        toDate = dateformat(new Date());
                        String totaldaycount = calculateDays(fromDate, toDate);

                        // Already shown today, so the activity closes without displaying anything,
                        // whatever repeat_days says.
                        if (fromDate.equals(toDate)) {
                            finish();
                        } else {
                            // A repeating alert is due once repeat_days or more days have passed.
                            // For example, with repeat_days "3", a stored date three or four days
                            // before today shows the alert, while two days closes the activity.
                            // "0" comes from an empty stored date, which means it has never been shown.
                            if ((!is_repeat.equals("0") && Long.parseLong(totaldaycount) >= Long.parseLong(repeat_days)) || totaldaycount.equals("0")) {


                                // Both buttons store repeat_days, today's date and the alert id,
                                // so the waiting period starts again from today.
                                if (button1 != null && !button1.trim().equals("")) {
                                    btn_ok.setText(button1 + "");
                                    btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_REPEAT_DAYS, repeat_days);
                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_DATE, toDate);
                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, alert_id);
                                            // finish() only schedules the close, so the URL intent
                                            // below still starts.
                                            finish();


                                            if (url != null && !url.equals("")) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                                if (button2 != null && !button2.trim().equals("")) {
                                    btn_cancel.setText(button2);
                                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();

                                            // Cancel closes first and then records the same values
                                            // as OK, so dismissing the alert also restarts the
                                            // waiting period.
                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_REPEAT_DAYS, repeat_days);
                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_DATE, toDate);
                                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.ALERT_PREFRENCE_ALERT_ID, alert_id);


                                        }
                                    });
                                }

                            } else {
                                // Not yet due, so the activity closes without showing the alert.
                                finish();
                            }
                        }
                    }
                }
            }
        } else {
            // No stored alert, so the activity closes immediately.
            finish();
        }
    }

    /**
     * Uses a fixed English locale so month abbreviations do not depend on the device language,
     * which keeps a stored date and today's date equal as strings on the same day.
     */
    private String dateformat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * Returns the whole days between two dd-MMM-yyyy strings as text, or "0" when fromDate is
     * empty. The millisecond gap is divided by 86,400,000 and truncated, so a gap of 216,000,000
     * ms (2.5 days) gives "2".
     */
    private String calculateDays(String fromDate, String toDate) {
        if (fromDate.equals("")) {
            return "0";
        }
        long differenceDates = new Date(toDate).getTime() - new Date(fromDate).getTime();
        long days = differenceDates / (24 * 60 * 60 * 1000);
        return "" + days;
    }


    /**
     * Shows the stored alert without checking or recording any schedule, and ignores
     * notificationalert_id. OK opens the URL when there is one and always finishes, while Cancel
     * only finishes.
     */
    public void displayAlertBox() {
        if (alertData != null) {
            alert_id = alertData.getAlertId();
            title = alertData.getTitle();
            is_repeat = alertData.getIsRepeat();
            description = alertData.getDescription();
            repeat_days = alertData.getRepeatDays();
            button1 = alertData.getButton1();
            button2 = alertData.getButton2();
            url = alertData.getUrl();

            if (title != null && !title.equals("")) {
                txt_title.setText(title + "");
                txt_title.setVisibility(View.VISIBLE);
            } else {
                txt_title.setVisibility(View.GONE);
            }
            if (description != null && !description.equals("")) {
                webview_alert.loadData(description + "", "text/html", "UTF-8");
                webview_alert.setVisibility(View.VISIBLE);
            } else {
                webview_alert.setVisibility(View.GONE);
            }
            if (button1 == null || button1.trim().equals("")) {
                view_seprator.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
            }
            if (button2 == null || button2.trim().equals("")) {
                view_seprator.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
            }

            if (button1 != null && !button1.trim().equals("")) {
                btn_ok.setText(button1 + "");
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (url != null && !url.equals("")) {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        finish();
                    }
                });
            }
            Log.e("AlertMessa", button2 + " --");
            if (button2 != null && !button2.trim().equals("")) {
                btn_cancel.setText(button2);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }


        } else {
            finish();
        }

    }


    @Override
    public void onBackPressed() {
        if (shouldAllowBack) {
            super.onBackPressed();
        }
    }
}
