/*
 * Robolectric tests of the alert screen: when it appears, what it shows and which preferences its
 * buttons write. The open helper edits the alert JSON cached under ALERT and the last-shown date,
 * then starts the screen on its own. That helper only works once an earlier launch in the same
 * test has cached an alert. A screen that is already finishing after setup means the alert was not
 * due; one still open means it was shown.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's alert, at MainActivity's start and every Nth detail opening. */
public class AlertMessageTest extends AppRun {

    /**
     * Same preference store the app reads, so a test can seed or inspect the cached alert and its
     * schedule.
     */
    final SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());

    static String day(int daysAgo) {
        // The date daysAgo days before now in English dd-MMM-yyyy form; day(0) must equal what the
        // screen stores as ALERT_PREFRENCE_DATE.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS));
    }

    static String text(AlertMessageDialogActivity alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    /** The cached alert with these fields changed, shown the way MainActivity opens it. */
    AlertMessageDialogActivity open(String shownOn, String... fields) {
        // Needs a cached alert: an empty string parses to JSON null, and getAsJsonObject then
        // throws.
        JsonObject alert = new JsonParser().parse(prefs.getString(prefs.ALERT, "")).getAsJsonObject();
        // fields holds name and value pairs; a null value stores JSON null, as for button2 below.
        for (int i = 0; i < fields.length; i += 2) alert.addProperty(fields[i], fields[i + 1]);
        prefs.putString(prefs.ALERT, alert.toString());
        // The schedule counts days from this date.
        prefs.putString(prefs.ALERT_PREFRENCE_DATE, shownOn);
        // openfirsttime "yes" is the path taken at MainActivity's start, which keeps to the
        // once-a-day rule.
        return Robolectric.buildActivity(AlertMessageDialogActivity.class,
                new Intent().putExtra("openfirsttime", "yes")).setup().get();
    }

    @Test
    public void alertAtMainStartShownOnceADay() throws Exception {
        MainActivity main = launch(new Intent());
        AlertMessageDialogActivity alert = next(main, AlertMessageDialogActivity.class);
        assertEquals("Welcome", text(alert, R.id.txt_alerttitle));
        assertEquals("New status videos are added every day.", shadowOf((WebView) alert.findViewById(R.id.webview_alert)).getLastLoadData().data);
        assertEquals("Open", text(alert, R.id.btn_alertok));
        // Cancel closes the screen and records today's date and the alert id 7.
        alert.findViewById(R.id.btn_alertcancel).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(day(0), prefs.getString(prefs.ALERT_PREFRENCE_DATE, ""));
        assertEquals("7", prefs.getString(prefs.ALERT_PREFRENCE_ALERT_ID, ""));

        // Already shown today, so the same alert closes at once.
        assertTrue(open(day(0)).isFinishing());
    }

    @Test
    public void repeatForceAndNotificationRules() throws Exception {
        launch(new Intent());
        // Alert 7 counts as seen, so only the repeat rules can bring it back.
        prefs.putString(prefs.ALERT_PREFRENCE_ALERT_ID, "7");
        // a repeating alert comes back once repeat_days or more days have passed, with or without its second button
        assertTrue(open(day(2), "is_repeat", "1", "repeat_days", "3").isFinishing());
        assertFalse(open(day(4), "button2", null).isFinishing());
        // Three days equals repeat_days, which is enough.
        AlertMessageDialogActivity alert = open(day(3), "button2", "Later");
        assertFalse(alert.isFinishing());
        // OK opens the alert's link and records today's date.
        alert.findViewById(R.id.btn_alertok).performClick();
        assertEquals(Uri.parse(server.url() + "/about.html"), shadowOf(alert).getNextStartedActivity().getData());
        assertEquals(day(0), prefs.getString(prefs.ALERT_PREFRENCE_DATE, ""));
        // a new alert id shows at once
        assertFalse(open(day(0), "alert_id", "8").isFinishing());
        // a forced update stays up after opening the link
        alert = open(day(0), "force_update", "1");
        // Under a forced update neither button closes the screen.
        alert.findViewById(R.id.btn_alertcancel).performClick();
        alert.findViewById(R.id.btn_alertok).performClick();
        assertEquals(Uri.parse(server.url() + "/about.html"), shadowOf(alert).getNextStartedActivity().getData());
        assertFalse(alert.isFinishing());
        // an alert from a notification ignores the schedule; either button clears its id
        prefs.putString(prefs.NOTIFICATION_ALERT_ID, "5");
        alert = open(day(0), "force_update", "0", "notificationalert_id", "5");
        assertFalse(alert.isFinishing());
        alert.findViewById(R.id.btn_alertcancel).performClick();
        assertTrue(alert.isFinishing());
        // The default "x" shows the key was written as empty, not left unset.
        assertEquals("", prefs.getString(prefs.NOTIFICATION_ALERT_ID, "x"));
    }

    @Test
    public void everyThirdDetailOpeningShowsTheAlertAndNoneCachedCloses() throws Exception {
        MainActivity main = launch(new Intent());
        // Takes the start-of-screen alert so later checks only see the detail-driven one.
        next(main, AlertMessageDialogActivity.class);
        RecyclerView latest = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentVideosListLatest) latest = videoList(f.getView());
        }
        for (int i = 0; i < 3; i++) {
            FormsTest.tapVideo(latest, i);
            next(main, VideoDetailNewActivity.class);
            // The first two openings start nothing after the detail screen.
            if (i < 2) assertNull(shadowOf(main).getNextStartedActivity());
        }
        // With the cached setting, the third opening brings the alert, marked as not first time.
        AlertMessageDialogActivity alert = next(main, AlertMessageDialogActivity.class);
        assertEquals("no", alert.getIntent().getStringExtra("openfirsttime"));
        assertEquals("Welcome", text(alert, R.id.txt_alerttitle));
        alert.findViewById(R.id.btn_alertok).performClick();
        assertEquals(Uri.parse(server.url() + "/about.html"), shadowOf(alert).getNextStartedActivity().getData());
        assertTrue(alert.isFinishing());

        // with no link, OK just closes it
        JsonObject noLink = new JsonParser().parse(prefs.getString(prefs.ALERT, "")).getAsJsonObject();
        // Without url, OK has no link to open.
        noLink.remove("url");
        prefs.putString(prefs.ALERT, noLink.toString());
        alert = Robolectric.buildActivity(AlertMessageDialogActivity.class, new Intent().putExtra("openfirsttime", "no")).setup().get();
        alert.findViewById(R.id.btn_alertok).performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());

        // With no cached alert, both paths close the screen at once.
        prefs.putString(prefs.ALERT, "");
        for (String first : new String[]{"yes", "no"}) {
            assertTrue(Robolectric.buildActivity(AlertMessageDialogActivity.class,
                    new Intent().putExtra("openfirsttime", first)).setup().get().isFinishing());
        }
    }
}
