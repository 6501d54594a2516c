/*
 * Drives the app's report and feedback forms and checks what reaches the test server. `fill` types
 * into the three fields the two forms share and taps send. `waitToast` polls until the latest
 * toast carries the given text, and only then are `server.reports` or `server.feedback` read. The
 * report test must reach its form in a fixed order: Latest tab row, then the details screen, then
 * its report menu item. The last test stops the shared server after both forms are built, so every
 * later send fails.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.google.gson.JsonObject;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Report and Feedback: the two forms on feedback_activity. */
public class FormsTest extends AppRun {

    /** Taps the index-th video row of a list, bound by the list's own adapter. */
    static void tapVideo(RecyclerView list, int index) {
        // Only rows holding a `layoutItemClicked` view count, and `index` drops by one on each of
        // them before the click test. Example: rows 0 (no such view), 1 and 2 with index 1: row 0
        // is skipped, row 1 turns index into 0 and row 2 is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i).findViewById(R.id.layoutItemClicked);
            if (row != null && index-- == 0) {
                row.performClick();
                return;
            }
        }
        // Reached when the list has fewer clickable rows than index + 1.
        throw new AssertionError("no such row");
    }

    /**
     * The cast assumes the id names an `EditText`; any other view type throws
     * `ClassCastException`.
     */
    static EditText field(android.app.Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Both forms use these same ids, so one helper serves either; the click starts validation and,
     * if that passes, the send.
     */
    static void fill(android.app.Activity a, String name, String email, String comment) {
        field(a, R.id.edt_namefeedback).setText(name);
        field(a, R.id.edt_emailfeedback).setText(email);
        field(a, R.id.edt_commentfeedback).setText(comment);
        a.findViewById(R.id.btn_sendfeedback).performClick();
    }

    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `equals` is called on the expected text, so while no toast has appeared the null
                // latest text just reads false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void reportFromTheDetailsMenuIsStoredByTheServer() throws Exception {
        MainActivity main = launch(new Intent());
        // Stays null if no Latest fragment is attached, and `tapVideo` then fails on the null
        // list.
        RecyclerView latest = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentVideosListLatest) latest = videoList(f.getView());
        }
        tapVideo(latest, 0);
        // The tapped row must have started the details screen, since the report action is only
        // reachable from its menu.
        VideoDetailNewActivity details = next(main, VideoDetailNewActivity.class);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        ReportVideoActivity report = next(details, ReportVideoActivity.class);

        fill(report, "Asha", "asha+v@my-mail.com", "Wrong category");
        // Waiting for the success toast first means the server has already stored the report
        // before `reports.get(0)` is read.
        waitToast("Report has been sent.");
        JsonObject sent = server.reports.get(0);
        // Row 0 of Latest is video 116, the newest, as LatestTest's first page also shows.
        assertEquals("116", sent.get("video_id").getAsString());
        assertEquals("Asha", sent.get("name").getAsString());
        assertEquals("asha+v@my-mail.com", sent.get("user_email").getAsString());
        // The description travels Base64-encoded, so the typed text is encoded before comparing.
        assertEquals(Base64.encode("Wrong category"), sent.get("description").getAsString());
        // A successful send clears name and comment.
        assertEquals("", field(report, R.id.edt_namefeedback).getText().toString());
        assertEquals("", field(report, R.id.edt_commentfeedback).getText().toString());
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
        fill(feedback, "Ravi", "ravi.k@my-mail.co.in", "Nice app");
        waitToast("Thank you for your valuable feedback.");
        JsonObject sent = server.feedback.get(0);
        assertEquals("Ravi", sent.get("name").getAsString());
        assertEquals("ravi.k@my-mail.co.in", sent.get("user_email").getAsString());
        assertEquals(Base64.encode("Nice app"), sent.get("comment").getAsString());
        assertEquals("", field(feedback, R.id.edt_emailfeedback).getText().toString());
    }

    /** Only the first empty field gets its error, in the order name, email, comment; then the pattern. */
    @Test
    public void emptyFieldsInOrderThenTheEmailPattern() throws Exception {
        // The report form is given a `video_id` extra; the feedback form needs none.
        Intent report = new Intent().putExtra("video_id", "101");
        android.app.Activity[] forms = {
                Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get(),
                Robolectric.buildActivity(ReportVideoActivity.class, report).setup().get()};
        // Indexed in the same order as `forms`, since the two forms word their empty-comment error
        // differently.
        String[] commentErrors = {"Please enter your comment", "Please enter some description to report video"};
        for (int i = 0; i < forms.length; i++) {
            android.app.Activity form = forms[i];
            // A name of one space still counts as empty, and the email error stays null because
            // only the first empty field is flagged.
            fill(form, " ", "", "");
            assertEquals("Please enter your name", String.valueOf(field(form, R.id.edt_namefeedback).getError()));
            assertNull(field(form, R.id.edt_emailfeedback).getError());
            fill(form, "Asha", "", "");
            assertEquals("Please enter your email address", String.valueOf(field(form, R.id.edt_emailfeedback).getError()));
            fill(form, "Asha", "asha@mail.com", " ");
            assertEquals(commentErrors[i], String.valueOf(field(form, R.id.edt_commentfeedback).getError()));
            // Every other field is valid here, so only the email pattern can reject; its message
            // comes as a toast, not as a field error.
            for (String bad : new String[]{"asha@mail", "asha@mail.c", "asha mail@x.com", "asha@@mail.com"}) {
                // Clears the previous toast so the assertion reads this submission's message only.
                ShadowToast.reset();
                fill(form, "Asha", bad, "text");
                // `bad` is the assertion message, naming the address that slipped through.
                assertEquals(bad, "Please enter porper email address", ShadowToast.getTextOfLatestToast());
            }
        }
        // Calls the validator directly: underscore, hyphen, dots and a digit in the domain pass,
        // while a local part ending in a dot fails.
        assertTrue(((FeedBackActivity) forms[0]).emailValidator("a_b-c.d@x1.mail.org"));
        assertFalse(((FeedBackActivity) forms[0]).emailValidator("a.@mail.com"));
        // None of the rejected submissions opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownGivesConnectionFailed() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
        ReportVideoActivity report = Robolectric.buildActivity(ReportVideoActivity.class,
                new Intent().putExtra("video_id", "101")).setup().get();
        server.stop();
        // Read from resources so the check follows the string resource rather than a copy of its
        // text.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.connection_failed);
        fill(feedback, "Ravi", "ravi@mail.com", "Nice app");
        waitToast(failed);
        // A failed send keeps what was typed, unlike a successful one.
        assertEquals("Ravi", field(feedback, R.id.edt_namefeedback).getText().toString());
        // Without this reset the feedback form's identical toast would satisfy the next wait at
        // once.
        ShadowToast.reset();
        fill(report, "Ravi", "ravi@mail.com", "Spam");
        waitToast(failed);
        assertEquals("Spam", field(report, R.id.edt_commentfeedback).getText().toString());
    }
}
