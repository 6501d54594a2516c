/*
 * Opens the more-apps, about and update-check screens and compares what they show with the test
 * server's data. Each test calls `launch` first, since launch is what caches the server's base and
 * about addresses in preferences. The update-check tests read the result text through `message`
 * and steer connectivity through the `ConnectivityManager` shadow.
 */
package com.app.videostatusapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** More apps, About and Check for update, each opened by its Intent after launch. */
public class InfoScreensTest extends AppRun {

    @Test
    public void moreAppsShowsTheServersHtml() throws Exception {
        launch(new Intent());
        MoreAppsActivity screen = Robolectric.buildActivity(MoreAppsActivity.class, new Intent()).setup().get();
        final WebView web = (WebView) screen.findViewById(R.id.webview);
        // The HTML arrives from a request, so this polls until the web view has had data loaded.
        ShadowWebView.LoadData shown = waitFor(new Callable<ShadowWebView.LoadData>() {
            public ShadowWebView.LoadData call() {
                return shadowOf(web).getLastLoadData();
            }
        });
        // The expected page is the `content` of the first `more_apps` entry in the server data, so
        // editing that data changes what is expected.
        String html = server.data.getAsJsonArray("more_apps").get(0).getAsJsonObject().get("content").getAsString();
        assertEquals(html, shown.data);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aboutLoadsTheServersAboutPage() throws Exception {
        launch(new Intent());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        // The about address is the server address plus `/about.html`, the value LaunchTest finds
        // cached at launch.
        assertEquals(server.url() + "/about.html", shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    static String message(final CheckForUpdate screen) throws Exception {
        final TextView text = (TextView) screen.findViewById(R.id.txtNoResultFoundTag);
        return waitFor(new Callable<String>() {
            public String call() {
                // Returns null while the view is hidden, so the text is read only once the screen
                // has shown its result.
                return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
            }
        });
    }

    @Test
    public void newerVersionOffersUpdateThatOpensTheLink() throws Exception {
        launch(new Intent());
        CheckForUpdate screen = Robolectric.buildActivity(CheckForUpdate.class, new Intent()).setup().get();
        // With the server's default data the check reports version 2.3, and the update button
        // becomes visible.
        assertEquals("A new version 2.3 is available.", message(screen));
        View update = screen.findViewById(R.id.appcmpt_btn_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // The click started a VIEW intent whose data is the store's details link for this package.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.myapp.video.apps.videostatus"), store.getData());
    }

    @Test
    public void offlineErrorLayoutThenRetryFindsItUpToDate() throws Exception {
        launch(new Intent());
        // Set before the screen is built, so the retry's request already sees `version_code` 3,
        // which the screen reports as up to date.
        server.data.getAsJsonObject("app_update").addProperty("version_code", 3);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the screen's first check fail, so the error layout shows instead
        // of the update section.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckForUpdate screen = Robolectric.buildActivity(CheckForUpdate.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relUpdate).getVisibility());

        // Restored before the click, so the retry's connectivity check passes.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.btnErrorRetry).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layoutError).getVisibility());
        // The retry hides the error layout and reports the installed version, 2.2, with no update
        // button.
        assertEquals("Your application is up to date\nCurrent version is 2.2", message(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.appcmpt_btn_update).getVisibility());
    }
}
