package com.app.videostatusapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start example and the tests: the server stand-in on 127.0.0.1 with the
 * app's server addresses pointed at it, the paused main looper run until replies arrive, and the
 * screen that a screen asks for started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("videostatus.server", server.url());
        // A new process for each test: Robolectric keeps the app's statics (MyApplication's first
        // Application, the open database, the downloads, the interstitial holder) between tests.
        setStatic(MyApplication.class, "context", RuntimeEnvironment.getApplication());
        setStatic(loadads.class, "mInstance", null);
        setStatic(DatabaseHandler.class, "db", null);
        Downloader.mDb = null;
        Downloader.listRunningTask.clear();
        Downloader.setOnDownloadingStartListener(null);
        setStatic(Downloader.class, "sharedPrefreanceStatus", new SharedPrefreanceStatus(RuntimeEnvironment.getApplication()));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("videostatus.server");
    }

    /** Runs the main looper until the condition gives a value that is not null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the screen that the activity asked for last. */
    public static <A extends Activity> A next(final Activity from, Class<A> type) throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** SplashScreen as a user starts it, then the MainActivity it opens. */
    public static MainActivity launch(Intent splashIntent) throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        return next(splash, MainActivity.class);
    }

    /** The row at this position, bound by the list's own adapter (its click listeners set). */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The video titles of a list, each row bound by the list's own adapter. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View title = row(list, i).findViewById(R.id.txtVideoTitle);
            if (title != null) titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    /** The list on a screen, once it holds videos. */
    public static RecyclerView videoList(final View root) throws Exception {
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerViewVideo);
        assertNotNull(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !titles(list).isEmpty();
            }
        });
        return list;
    }
}
