/*
 * Robolectric tests of FragmentVideosList, both as the popular list and, at position 0, as the
 * latest list, run against the test server through BrowseRun's helpers. Each test launches the app
 * first and scrolls a list to its end to pull the next page. It then checks the video IDs the list
 * shows, in order. The refresh test points the cached BASE_URL in SharedPrefreanceStatus at a
 * wrong path and then back, so a page 2 reply that does not parse is followed by a second request
 * for the same page.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.app.videostatusapp.fragment.FragmentVideosList;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** FragmentVideosList, which no screen hosts, in a plain FragmentActivity. */
public class PopularListTest extends BrowseRun {

    /**
     * The popular order is by views: ten videos on page 1, six more on page 2, and a third scroll
     * past the last page leaves the adapter at 17 items.
     */
    @Test
    public void popularListPagesByViewsAndOpensATappedVideo() throws Exception {
        launch(new Intent());
        RecyclerView list = popularList();
        shows(list, t(106, 102, 110, 116, 112, 104, 101, 114, 108, 115));
        scrollToEnd(list);
        shows(list, t(106, 102, 110, 116, 112, 104, 101, 114, 108, 115, 107, 109, 103, 105, 111, 113));
        scrollToEnd(list);
        assertEquals(17, list.getAdapter().getItemCount());

        // Position 1, not 0, holds the first video, 106. Its click must start
        // VideoDetailNewActivity with that ModelVideo as the video_id extra.
        row(list, 1).findViewById(R.id.layoutItemClicked).performClick();
        assertEquals("106", ((ModelVideo) asked(VideoDetailNewActivity.class).getSerializableExtra("video_id")).getVideoID());
    }

    /** Pull to refresh stays on after a load; a page 2 reply that is no video list is asked for again. */
    @Test
    public void popularListRefreshesAndAsksAgainForAPageThatDidNotParse() throws Exception {
        launch(new Intent());
        final RecyclerView list = popularList();
        // The SwipeRefreshLayout that wraps the list must still be enabled once the first page has
        // loaded.
        assertTrue(((SwipeRefreshLayout) list.getParent()).isEnabled());

        SharedPrefreanceStatus p = prefs();
        // With this base URL the page 2 request goes to /getAppUpdate/, whose reply is no video
        // list.
        p.putString(p.BASE_URL, server.url() + "/getAppUpdate/");
        scrollToEnd(list);
        // Waits until the adapter holds 11 items, one past the ten page 1 videos, before the right
        // URL is put back.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11;
            }
        });
        // With the right base URL restored, the next scroll asks for page 2 again, and its six
        // videos follow the first ten.
        p.putString(p.BASE_URL, server.url() + "/");
        scrollToEnd(list);
        shows(list, t(106, 102, 110, 116, 112, 104, 101, 114, 108, 115, 107, 109, 103, 105, 111, 113));
    }

    /** Position 0 lists the latest videos with one blank slot at the top, however many pages. */
    @Test
    public void latestVideosKeepOneTopSlotOverPages() throws Exception {
        launch(new Intent());
        // The fragment has no screen of its own, so it is added to a bare FragmentActivity's
        // content view with commitNow, which makes its list exist for the lookup on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentVideosList.newInstance(0)).commitNow();
        RecyclerView list = videoList(host.findViewById(android.R.id.content));
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));
        // There are 18 items for 16 videos, so paging did not add a second top slot.
        assertEquals(18, list.getAdapter().getItemCount());
    }
}
