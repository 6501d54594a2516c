/*
 * Exercises MainActivity's Latest tab: paging, refresh, error retry, sorting and the back button.
 * The server holds videos 101 to 116, 16 in all, served in pages of ten, newest first by default.
 * Failures are produced by rewriting the `BASE_URL` preference, which later requests read, and
 * ended by restoring `server.url()` with its trailing slash. Sorting is driven either through the
 * Sort dialog by `sort` or by posting the dialog's EventBus message directly.
 */
package com.app.videostatusapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterVideoSlider;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.app.videostatusapp.model.MessageEvent;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The Latest tab, Sort and Back, with the Latest tab's paging stop and retry. */
public class LatestTest extends BrowseRun {

    @Test
    public void latestPagesOnScrollRefreshesAndOpensATappedVideo() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = latest(main);
        // The first page holds the ten newest ids, 116 down to 107.
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        assertEquals(AdapterVideoSlider.TYPE_HEADER, list.getAdapter().getItemViewType(0));
        // Position 0 is a header, so ten videos make 11 items.
        assertEquals(11, list.getAdapter().getItemCount());

        // Reaching the end asks for page 2, which adds the remaining six, 106 to 101.
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));
        // all 16 (total_videos) are shown: a further scroll asks for nothing, no loading row
        scrollToEnd(list);
        // 17 is the header plus all 16 videos; no loading row was added by the extra scroll.
        assertEquals(17, list.getAdapter().getItemCount());

        // The refresh listener sits in the layout's private `mListener` field; it is fetched by
        // reflection and called as a swipe would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeToRefreshVideo);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // A refresh starts over at page 1, dropping page 2's rows.
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));

        // Position 2 is the second video because position 0 is the header, so the tapped video is
        // 115.
        row(list, 2).findViewById(R.id.layoutItemClicked).performClick();
        Intent detail = asked(VideoDetailNewActivity.class);
        // The detail intent carries the whole `ModelVideo` under the `video_id` key, not just an
        // id string.
        assertEquals("115", ((ModelVideo) detail.getSerializableExtra("video_id")).getVideoID());
    }

    /** Server down: "Server not responding", Retry reloads; a failed page is asked for again. */
    @Test
    public void serverDownShowsServerNotRespondingAndRetryReloads() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = latest(main);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        SharedPrefreanceStatus p = prefs();
        // Requests to this address fail; the retry below uses it because the base URL is read from
        // preferences per request.
        p.putString(p.BASE_URL, "http://127.0.0.1:1/");
        final View page = fragment(main, FragmentVideosListLatest.class).getView();
        page.findViewById(R.id.btnErrorRetry).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Server not responding", ((TextView) page.findViewById(R.id.txtMessage)).getText().toString());
        // A failed first page leaves no items at all, header included.
        assertEquals(0, list.getAdapter().getItemCount());

        // Restored with the trailing slash, the form launch caches.
        p.putString(p.BASE_URL, server.url() + "/");
        page.findViewById(R.id.btnErrorRetry).performClick();
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        assertEquals(View.GONE, page.findViewById(R.id.layoutError).getVisibility());

        // page 2 fails: its loading row goes and the next scroll asks for page 2 again
        p.putString(p.BASE_URL, "http://127.0.0.1:1/");
        scrollToEnd(list);
        // Right after the scroll there are 12 items: header, ten videos and one more while page 2
        // is outstanding.
        assertEquals(12, list.getAdapter().getItemCount());
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        p.putString(p.BASE_URL, server.url() + "/");
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));

        // so is a page 2 whose reply is no video list
        page.findViewById(R.id.btnErrorRetry).performClick();
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        // Under this path page 2's reply is not a video list, and the list stays at ten.
        p.putString(p.BASE_URL, server.url() + "/getAppUpdate/");
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        p.putString(p.BASE_URL, server.url() + "/");
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));
    }

    /** A sort chosen while page 2 loads: only the new order shows, and it pages on. */
    @Test
    public void sortWhilePage2LoadsShowsOnlyTheNewOrder() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = latest(main);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        scrollToEnd(list);
        // the message the Sort dialog's Done sends, before page 2's reply is read
        EventBus.getDefault().post(new MessageEvent("FragmentVideosListLatest", "Old to new"));
        shows(list, t(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        // Paging then goes on in the new order, up to 116.
        scrollToEnd(list);
        shows(list, t(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116));
    }

    @Test
    public void sortOldToNewReloadsLatestAndNewToOldGoesBack() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = latest(main);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));

        // Option 1 is Old to new and option 0 New to old, as the reloaded lists show.
        sort(main, 1);
        shows(list, t(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        scrollToEnd(list);
        shows(list, t(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116));
        sort(main, 0);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
    }

    private static void sort(MainActivity main, int option) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.app_bar_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the dialog list row at position `option`, then Done; `getChildAt` needs that row
        // laid out.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(option), option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the Done click before the caller checks the
        // list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backAtLatestLetsTheUserLeave() throws Exception {
        MainActivity main = launch(new Intent());
        // On the Latest tab, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Back from another tab returns to Latest; a forced update asks first, and Exit still leaves. */
    @Test
    public void backGoesToLatestFirstAndAForcedUpdateAsksBeforeLeaving() throws Exception {
        // Set before `launch`, so the alert config read at launch already carries the forced
        // update.
        server.data.getAsJsonObject("alert").addProperty("force_update", "1");
        MainActivity main = launch(new Intent());
        View tabs = main.findViewById(R.id.bottomBar);
        ((android.view.ViewGroup) tabs).getChildAt(0).performClick();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Latest", main.getSupportActionBar().getTitle());

        // Second Back, now on Latest: the forced update shows a dialog instead of finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Its negative button leaves; the looper idle lets the finish take place before the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
