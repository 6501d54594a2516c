/*
 * Covers the splash-to-main start: the config and menu cached in preferences, the retry panel when
 * offline or when the server fails, and where a notification extra leads. `online` switches
 * connectivity, and the system property `videostatus.server` picks the server address for each new
 * splash screen. Removing keys from `server.data` makes the matching requests fail.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.view.View;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.model.NotificationCatregories;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, with its retry paths, and opening from a notification. */
public class LaunchTest extends BrowseRun {

    @Test
    public void launchCachesTheConfigAndMenuAndOpensMain() throws Exception {
        launch(new Intent());
        SharedPrefreanceStatus p = prefs();
        // Stored with a trailing slash, the form other tests restore it to.
        assertEquals(server.url() + "/", p.getString(p.BASE_URL, ""));
        assertEquals(server.url() + "/about.html", p.getString(p.ABOUT, ""));
        assertEquals("1", p.getString(p.MORE_APP_ID, ""));
        // Numeric config values are kept as strings, so this compares "3", not 3.
        assertEquals("3", p.getString(p.SHOW_ALERT_DIALG_COUNT, ""));
        assertTrue(p.getString(p.LANGUAGE_ARRAY, "").contains("Punjabi"));
        assertTrue(p.getString(p.CATEGORY_ARRAY, "").contains("Friendship"));
        assertTrue(p.getString(p.ALERT, "").contains("Welcome"));
        assertTrue(p.getString(p.MENUITEM, "").contains("Festivals"));
        // Language ids are kept as one comma-joined string in the order 3, 2, 1.
        assertEquals("3,2,1", p.getString(p.LANGUAGE_IDS, ""));
    }

    /** Offline: the panel and no request; Retry once online goes on. Server down or failing: the panel. */
    @Test
    public void offlineOrServerDownShowsTheRetryPanelAndRetryGoesOn() throws Exception {
        // Offline before the splash is built, so its first connectivity check fails.
        online(false);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rel_internet).getVisibility());
        // An empty base URL shows no config request succeeded while offline.
        assertEquals("", prefs().getString(prefs().BASE_URL, ""));
        splash.findViewById(R.id.btn_retry_internet).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rel_internet).getVisibility());
        // Retrying while still offline keeps the panel and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        online(true);
        splash.findViewById(R.id.btn_retry_internet).performClick();
        // Online, the retry shows progress and goes on to MainActivity.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lin_progress).getVisibility());
        next(splash, MainActivity.class);
        assertEquals(server.url() + "/", prefs().getString(prefs().BASE_URL, ""));

        while (shadowOf(splash).getNextStartedActivity() != null) ;
        // The queue of started activities was drained just above, so each null check below sees
        // only the failing splash; the first entry is an address, the other two are `server.data`
        // keys.
        for (String down : Arrays.asList("http://127.0.0.1:1", "videos", "config")) {
            // the server is down, or its menu or config request fails (500)
            System.setProperty("videostatus.server", down.startsWith("http") ? down : server.url());
            // Removals add up: by the last round both "videos" and "config" are gone; removing the
            // address entry removes nothing.
            server.data.remove(down);
            final SplashScreen failed = Robolectric.buildActivity(SplashScreen.class, new Intent()).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return failed.findViewById(R.id.rel_internet).getVisibility() == View.VISIBLE;
                }
            });
            // On failure the progress goes and the retry panel returns.
            assertEquals(View.GONE, failed.findViewById(R.id.lin_progress).getVisibility());
            assertNull(shadowOf(failed).getNextStartedActivity());
        }
    }

    @Test
    public void aNotificationEndsOnItsVideoCategoryOrSubCategory() throws Exception {
        // A `ModelVideo` carrying only its id is enough for the notification to open its details.
        ModelVideo video = new ModelVideo();
        video.setVideoID("110");
        launch(new Intent().putExtra("video_id", video));
        Intent detail = asked(VideoDetailNewActivity.class);
        assertEquals("110", ((ModelVideo) detail.getSerializableExtra("video_id")).getVideoID());

        // A "category" type opens CategoryListing for id 2, titled with the given name and listing
        // 115, 105 and 104.
        launch(new Intent().putExtra("notification_cat", cat("2", "Sad", "category")));
        CategoryListing listing = open(CategoryListing.class);
        shows((android.support.v7.widget.RecyclerView) listing.findViewById(R.id.recyclerViewSearchTag), t(115, 105, 104));
        assertEquals("Sad", listing.getSupportActionBar().getTitle());

        // A "subcategory" type opens SubCategoryActivity, whose title is the name in capitals and
        // whose grid fills to three items.
        launch(new Intent().putExtra("notification_cat", cat("5", "Festivals", "subcategory")));
        SubCategoryActivity sub = open(SubCategoryActivity.class);
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) sub.findViewById(R.id.recyclerViewCategories);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("FESTIVALS", sub.getSupportActionBar().getTitle());
    }

    /**
     * Builds the `notification_cat` extra; its type string chooses between the category and
     * subcategory screens.
     */
    private static NotificationCatregories cat(String id, String name, String type) {
        NotificationCatregories cat = new NotificationCatregories();
        cat.setId(id);
        cat.setName(name);
        cat.setType(type);
        return cat;
    }
}
