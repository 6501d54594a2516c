/*
 * Robolectric tests of RateAppDialogActivity and of the Utility counters that open it, with the
 * test server recording each rating sent. The rate helper sets the stars and presses rate now. The
 * tests then check the toast, the rating the server got, which screen was started and whether the
 * dialog finishes. Four stars lead to the store page, three give a thank-you toast and no new
 * screen, and zero stars are refused with the screen kept open.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import com.app.videostatusapp.utility.Utility;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate screen Utility opens when due. */
public class RateAppTest extends AppRun {

    /**
     * Sets the RatingBar and presses rate now on the given screen, then returns that screen, so
     * one screen can be rated twice, as the second test does.
     */
    static RateAppDialogActivity rate(RateAppDialogActivity screen, float stars) {
        ((RatingBar) screen.findViewById(R.id.rating)).setRating(stars);
        screen.findViewById(R.id.btn_ratenow).performClick();
        return screen;
    }

    /** Favourites and downloads count together; every third one opens the screen. */
    @Test
    public void dueRaterSendsAHighRatingThatOpensTheStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.setupActivity(Activity.class);
        // One download and one favourites check make two, short of the third, so neither the host
        // nor the application starts anything yet.
        Utility.showAppRaterOnDownload(host);
        Utility.showAppRaterIfNeeded(app);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The third count, a download, starts the rate screen from the host, and that screen is
        // given 4 stars.
        Utility.showAppRaterOnDownload(host);
        final RateAppDialogActivity screen = rate(next(host, RateAppDialogActivity.class), 4);

        // The store intent is polled for rather than read at once, since it follows the rating
        // request.
        Intent store = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(screen).getNextStartedActivity();
            }
        });
        // The server got the stars as the float text 4.0 in its rates field.
        assertEquals("4.0", server.ratings.get(0).get("rates").getAsString());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market details link to the app's package id.
        assertEquals(Uri.parse("market://details?id=com.myapp.video.apps.videostatus"), store.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noStarsLowRatingAndSuggestion() throws Exception {
        // Zero stars raises a toast and the screen stays open, so the same screen can be rated
        // again.
        final RateAppDialogActivity screen = rate(Robolectric.setupActivity(RateAppDialogActivity.class), 0);
        assertEquals("Please give rate for encourage us.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        rate(screen, 3);
        // The thank-you toast comes only after the rating is sent, so the test waits for it
        // instead of reading the latest toast.
        FormsTest.waitToast("Thank you for your rating, we will do better.");
        assertEquals("3.0", server.ratings.get(0).get("rates").getAsString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        // A fresh screen is needed because the first one is finishing.
        RateAppDialogActivity other = Robolectric.setupActivity(RateAppDialogActivity.class);
        other.findViewById(R.id.btn_givesugestion).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
        // Only the 3-star rating reached the server: the zero-star try sent nothing, and give
        // suggestion sends no rating.
        assertEquals(1, server.ratings.size());
    }
}
