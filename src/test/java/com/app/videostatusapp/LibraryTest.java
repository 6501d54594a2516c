/*
 * Checks the Library lists (downloads, watched, favourites) through `DatabaseHandler` and through
 * the screens that show them. Several tests replace the AsyncTask executor with a
 * `PausedExecutorService`: `runAll` finishes the background database reads, yet adapters change
 * only once the main looper idles. `ids` and `titles` turn lists into strings so a whole list is
 * compared in one assertion. The last test builds a version 1 database by hand before
 * `DatabaseHandler` first opens it, so the upgrade runs.
 */
package com.app.videostatusapp;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterVideoFavourite;
import com.app.videostatusapp.fragment.FragmentDownloaded;
import com.app.videostatusapp.fragment.FragmentFavourite;
import com.app.videostatusapp.fragment.FragmentWatched;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends VideoRun {

    private static String ids(List<ModelVideo> videos) {
        List<String> ids = new ArrayList<>();
        // Ad rows show as "ad" and others by id, so the result reads like "[103, 101, ad]".
        for (ModelVideo v : videos) ids.add(v.getViewType() == AdapterVideoFavourite.TYPE_ADS ? "ad" : v.getVideoID());
        return ids.toString();
    }

    private static List<String> titlesOnceLoaded(final RecyclerView list) throws Exception {
        return waitFor(new Callable<List<String>>() {
            public List<String> call() {
                // Null while the adapter is empty, so titles are read only once the load has
                // filled the list.
                return list.getAdapter().getItemCount() > 0 ? titles(list) : null;
            }
        });
    }

    /** The star adds and removes; Library › Favourite and FavouriteActivity list it; delete there asks and removes. */
    @Test
    public void favourite() throws Exception {
        VideoDetailNewActivity detail = detail("108");
        TextView label = (TextView) detail.findViewById(R.id.txt_favourites);
        detail.findViewById(R.id.lin_favourite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // Adding flips the label to the remove wording, and the second click flips it back.
        assertEquals("UnFavourites", label.getText().toString());
        detail.findViewById(R.id.lin_favourite).performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourites", label.getText().toString());
        // After add and remove the favourite table is empty again.
        assertEquals("[]", ids(new DatabaseHandler(detail).getAllFavourite()));
        // A third click leaves 108 favourited for the lists that follow.
        detail.findViewById(R.id.lin_favourite).performClick();

        assertEquals("[Best Friends Forever...]", titles(library(launch(new Intent()), FragmentFavourite.class)).toString());

        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerViewVideo);
        assertEquals("[Best Friends Forever...]", titlesOnceLoaded(list).toString());
        // Delete asks first; `confirm` accepts the dialog.
        tap(list, 0, R.id.imgDeleteVideo);
        confirm();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        final TextView message = (TextView) favourites.findViewById(R.id.txtMessageFragmentDownload);
        // The empty message appears once the reload after the delete has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.getText().toString().equals("You have not added video to favourites");
            }
        });
        assertEquals("[]", titles(list).toString());
        assertEquals("[]", ids(new DatabaseHandler(detail).getAllFavourite()));
    }

    /** FavouriteActivity's load reads the database in the background and fills the list the screen shows on the main thread. */
    @Test
    public void favouritesReachTheListOnTheMainThread() throws Exception {
        // Stored before the screen is built, so its first load finds one row.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addToFavourite(video("108"));
        PausedExecutorService background = new PausedExecutorService();
        // Background work now runs only when `runAll` is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerViewVideo);
        background.runAll();
        // The database has been read, yet the adapter is still empty: results reach the list only
        // on the main thread.
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idle();
        assertEquals("[Best Friends Forever...]", titles(list).toString());
    }

    /** Library › Watch lists the watched videos newest first; delete, tapped twice, asks once and removes. */
    @Test
    public void watched() throws Exception {
        // Opening each detail screen records a watch, 104 first and 113 last.
        detail("104");
        detail("113");
        RecyclerView list = library(launch(new Intent()), FragmentWatched.class);
        // Newest first: 113 comes first; after the delete below only 104 remains, shown as the
        // second title.
        assertEquals("[Holi Dance Song..., Broken Heart Sad...]", titles(list).toString());
        // The dialog count is taken before the taps, so two taps can be shown to add just one
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(list, 1, R.id.imgDeleteVideo);
        tap(list, 1, R.id.imgDeleteVideo);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        confirm();
        assertEquals("[Broken Heart Sad...]", titlesOnceLoaded(list).toString());
        // The database holds only 104, so the deleted row was 113.
        assertEquals("[104]", ids(new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllWatched()));
    }

    /**
     * Resumed twice before its loads end, each Library page reads in the background, leaving the
     * adapters' lists to the main thread, and lists every row once.
     */
    @Test
    public void libraryPagesResumedTwiceBeforeTheirLoadsEnd() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addToDownload(video("106"));
        db.addToWatch(video("104"));
        db.addToFavourite(video("105"));
        launch(new Intent());
        // A separate MainActivity, built after launch, whose lifecycle the test drives directly.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView[] pages = {library(main.get(), FragmentDownloaded.class),
                library(main.get(), FragmentWatched.class), library(main.get(), FragmentFavourite.class)};

        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Each resume starts the loads again; with the executor paused they pile up unfinished.
        main.pause().resume().pause().resume();
        background.runAll();
        // Nothing reaches any adapter before the main looper runs.
        for (RecyclerView page : pages) assertEquals(0, page.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idle();
        // Two loads per page still leave each saved video listed once.
        assertEquals("[Funny Dance Status]", titles(pages[0]).toString());
        assertEquals("[Broken Heart Sad...]", titles(pages[1]).toString());
        assertEquals("[Alone Night Sad...]", titles(pages[2]).toString());
    }

    /**
     * DatabaseHandler: a version 1 database gains the watched table; downloads, favourites and
     * watched are separate tables, newest first; watching again keeps one row; ad rows follow the
     * cached threshold; the stored download path names the file createFile gives.
     */
    @Test
    public void databaseTables() throws Exception {
        // The version 1 schema lacks the watched table and holds one favourite, 101, so opening it
        // through `DatabaseHandler` must upgrade without losing that row.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("videos"), null);
        v1.execSQL("CREATE TABLE download_video (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, video_title TEXT, thumb_image TEXT, video_path TEXT, video_duration TEXT, video_view TEXT)");
        v1.execSQL("CREATE TABLE fav_video (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, video_title TEXT, thumb_image TEXT, video_path TEXT, video_duration TEXT, video_view TEXT)");
        ContentValues old = new ContentValues();
        old.put("video_id", "101");
        old.put("thumb_image", "t");
        v1.insert("fav_video", null, old);
        v1.setVersion(1);
        v1.close();

        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        ModelVideo a = video("102"), b = video("103");
        db.addToWatch(a);
        db.addToWatch(b);
        // Watching 102 again keeps one row and does not move it: 103 stays ahead of it.
        db.addToWatch(a);
        db.addToFavourite(b);
        // The download is stored with a path whose file name createFile should give back.
        b.setVideoPath(server.url() + "/videos/103-1700000000.mp4");
        db.addToDownload(b);
        assertEquals("[103, 102]", ids(db.getAllWatched()));
        // The new favourite 103 comes before the migrated 101.
        assertEquals("[103, 101]", ids(db.getAllFavourite()));
        assertEquals("[103]", ids(db.getAllDownload()));

        db.deleteFavourite("103");
        db.deleteWatched("102");
        assertEquals("[101]", ids(db.getAllFavourite()));
        assertEquals("[103]", ids(db.getAllWatched()));
        assertEquals(true, db.checkIsDownload("103"));
        // createFile for id 103 returns a file with the same name as the stored download path.
        assertEquals("103-1700000000.mp4", com.app.videostatusapp.utility.Utility.createFile("103", "103.mp4").getName());

        SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());
        // With threshold 3 the two remaining favourites come back with an ad row third.
        prefs.putString(prefs.ADS_COUNTER_THRESHOLD, "3");
        db.addToFavourite(a);
        assertEquals("[102, 101, ad]", ids(db.getAllFavourite()));
    }
}
